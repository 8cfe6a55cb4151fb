/*
 * Pairs a fixed equipment slot type with the placed item in it and with a rig inventory created
 * along with the slot. save writes the type's enum name and, if the slot is occupied, the item's
 * PlacedItem tag. load reads only the item tag, and then replaces, keeps or clears the held item.
 */
package syvilor.inventory.equipment;

import syvilor.inventory.grid.PlacedItem;

public class EquipmentSlotData {

    private final EquipmentSlotType slotType;
    private PlacedItem item;

    public EquipmentSlotData(EquipmentSlotType slotType) {
        this.slotType = slotType;
    }

    public EquipmentSlotType getSlotType() {
        return slotType;
    }

    public PlacedItem getItem() {
        return this.item;
    }

    public void setItem(PlacedItem item) {
        this.item = item;
    }

    public boolean isEmpty() {
        return this.item == null;
    }

    public void clear() {
        this.item = null;
    }

    private syvilor.items.equipment.rigs.RigInventory rigInventory = new syvilor.items.equipment.rigs.RigInventory();
    public syvilor.items.equipment.rigs.RigInventory getRigInventory() { return rigInventory; }

    public void save(net.minecraft.nbt.CompoundTag tag,
                     net.minecraft.core.HolderLookup.Provider provider) {

        // The slot type is written by its enum name, and load never reads it back.
        tag.putString("slotType", slotType.name());

        if (!isEmpty()) {
            tag.put("item", item.save(provider));
        }
    }

    public void load(net.minecraft.nbt.CompoundTag tag,
                     net.minecraft.core.HolderLookup.Provider provider) {

        if (tag.contains("item")) {
            PlacedItem loaded = PlacedItem.load(tag.getCompound("item"), provider);

            // 🔒 Защитата: не трием и не заменяме, ако същият item вече е там
            if (this.item != null
                    && this.item.getGridX() == loaded.getGridX()
                    && this.item.getGridY() == loaded.getGridY()
                    && net.minecraft.world.item.ItemStack.matches(
                    this.item.getItem().getStack(),
                    loaded.getItem().getStack())) {
                // When the grid position is the same and ItemStack.matches holds, the existing
                // PlacedItem object is kept, so references already held to it stay valid.
                return;
            }

            this.item = loaded;
        } else {
            // A missing item entry empties the slot, mirroring save, which leaves the entry out
            // for an empty slot.
            clear();
        }
    }
}
