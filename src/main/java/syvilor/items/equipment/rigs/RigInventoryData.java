package syvilor.items.equipment.rigs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import syvilor.inventory.grid.PlacedItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Inventario del rig, solo informacion sobre la grilla
public record RigInventoryData(List<Integer> slots, Map<Integer, PlacedItem> items) {

    // Mapa propio de cada instancia
    public RigInventoryData(List<Integer> slots) {
        this(slots, new HashMap<>());
    }

    // Obtiene un item en un slot específico, null si está vacío
    public PlacedItem getItem(int slot) {
        return items.get(slot);
    }

    // Coloca un item en un slot específico
    public void setItem(int slot, PlacedItem item) {
        items.put(slot, item);
    }

    // Elimina el item de un slot
    public void removeItem(int slot) {
        items.remove(slot);
    }

    // Verifica si un slot está vacío
    public boolean isEmpty(int slot) {
        // A slot set to null still counts as occupied, because this checks the key, not the value.
        return !items.containsKey(slot);
    }

    /**
     * Only the slots list is encoded; the items are not part of the codec.
     */
    public static final Codec<RigInventoryData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.INT.listOf().fieldOf("slots").forGetter(RigInventoryData::slots)
    ).apply(inst, RigInventoryData::new));
}
