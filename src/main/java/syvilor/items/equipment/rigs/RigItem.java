package syvilor.items.equipment.rigs;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.List;
import java.util.Set;

import net.minecraft.world.item.Item;

// Item base de todos los rigs
public class RigItem extends EquipmentBaseItem {

    // Layout de grillas: cada elemento define un sector de la grilla
    private final List<RigSlot> layout;

    protected RigItem(List<RigSlot> layout, Item.Properties properties) {
        // The slot type passed here must match the one getSlotType returns below.
        super(EquipmentSlotType.TACTICAL_RIG, properties);
        this.layout = layout;
    }

    public List<RigSlot> getLayout() {
        return layout;
    }

    @Override
    public EquipmentSlotType getSlotType() {
        return EquipmentSlotType.TACTICAL_RIG;
    }

    // Si el rig tiene blindaje, bloquea el body armor
    @Override
    public Set<EquipmentSlotType> getBlockedSlots() {
        // Any armor class above 0 blocks body armor. For example, class 4 gives {BODY_ARMOR} and
        // class 0 gives an empty set.
        return getArmorClass() > 0
                ? Set.of(EquipmentSlotType.BODY_ARMOR)
                : Set.of();
    }

    // Calcula el ancho total de la grilla
    public int getGridWidth() {
        // The width is the right edge of the farthest sector. For example, x=2 with width 2 gives
        // 4. An empty layout gives 0.
        int max = 0;
        for (RigSlot cell : layout) {
            max = Math.max(max, cell.x() + cell.width());
        }
        return max;
    }

    // Calcula el alto total de la grilla
    public int getGridHeight() {
        int max = 0;
        for (RigSlot cell : layout) {
            max = Math.max(max, cell.y() + cell.height());
        }
        return max;
    }
}
