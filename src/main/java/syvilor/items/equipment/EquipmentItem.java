package syvilor.items.equipment;

import syvilor.inventory.equipment.EquipmentSlotType;

import java.util.Set;

/**
 * Common interface for all equipment item types.
 *
 * <p>Multi-slot items (e.g. helmets) declare them via {@link #getValidSlots()}.
 * Single-slot items keep using {@link #getSlotType()} — {@link #getValidSlots()}
 * defaults to {@code Set.of(getSlotType())}.
 */
public interface EquipmentItem {

    /**
     * Primary slot type. For multi-slot items this is the "natural" slot.
     */
    EquipmentSlotType getSlotType();

    /**
     * Full set of slots this item is permitted to occupy.
     * <p>Single-slot items: leave as default (returns {@code Set.of(getSlotType())}).
     * Multi-slot items: override to include all valid slots.
     */
    default Set<EquipmentSlotType> getValidSlots() {
        // Built from the primary slot on each call. Single-slot items need only getSlotType, and
        // isValidForSlot follows from it.
        return Set.of(getSlotType());
    }

    /**
     * Returns {@code true} if the item may legally be placed into {@code slot}.
     * Calls {@link #getValidSlots()} by default.
     */
    default boolean isValidForSlot(EquipmentSlotType slot) {
        return getValidSlots().contains(slot);
    }

    /**
     * Slots this item prevents from being used at the same time.
     * Default returns an empty set (nothing blocked).
     */
    default Set<EquipmentSlotType> getBlockedSlots() {
        // Set.of() is immutable, so callers must not add to the result.
        return Set.of();
    }
}
