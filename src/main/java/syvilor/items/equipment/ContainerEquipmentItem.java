package syvilor.items.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.world.item.Item;

/**
 * Base class for equipment that holds other items, declared with a
 * fixed slot count.
 */
public abstract class ContainerEquipmentItem extends EquipmentBaseItem {

    /**
     * Fixed at construction; every stack of the item shares the same count.
     */
    private final int slotCount;

    protected ContainerEquipmentItem(EquipmentSlotType slotType,
                                     int slotCount,
                                     Item.Properties properties) {
        super(slotType, properties);
        this.slotCount = slotCount;
    }

    public int getSlotCount() {
        return slotCount;
    }
}
