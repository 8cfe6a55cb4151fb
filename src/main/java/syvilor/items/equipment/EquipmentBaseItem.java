package syvilor.items.equipment;

import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.repair.RepairSystem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base class for every armour / equipment item.
 *
 * Provides:
 *   - valid slot types
 *   - durability storage via {@link ModDataComponents#DURABILITY}
 *   - durability bar integration so degradation renders automatically
 *   - armour metadata (armour class, material, penalties, covered areas)
 *   - tooltip that surfaces the same metadata to the player
 *
 * Subclasses override the read-only accessors below to declare their
 * armour identity. The defaults act as the "no armour" baseline (zero
 * class, steel material, no penalties).
 */
public abstract class EquipmentBaseItem extends Item implements EquipmentItem {

    /** Slots this item may be placed into; the first one is the primary slot. */
    private final Set<EquipmentSlotType> validSlots;

    protected EquipmentBaseItem(EquipmentSlotType slotType, Item.Properties properties) {
        super(properties);
        // Set.of builds an immutable one-element set. The other constructors use LinkedHashSet so
        // that iteration keeps the primary slot first.
        this.validSlots = Set.of(slotType);
    }

    /** For multi-slot items like helmets — pass an explicit set of valid slots. */
    protected EquipmentBaseItem(Set<EquipmentSlotType> validSlots, Item.Properties properties) {
        super(properties);
        // The primary slot is whatever the caller's set yields first, so pass an ordered set to
        // control it. Copying means later changes to the caller's set do not reach this item.
        this.validSlots = new LinkedHashSet<>(validSlots);
    }

    /**
     * Vararg constructor — accepts one or more valid slots directly.
     * The first argument becomes the primary slot.
     */
    protected EquipmentBaseItem(Item.Properties properties, EquipmentSlotType first, EquipmentSlotType... rest) {
        super(properties);
        Set<EquipmentSlotType> set = new LinkedHashSet<>();
        set.add(first);
        // A repeat of first is dropped by the set, so first stays primary.
        for (EquipmentSlotType s : rest) set.add(s);
        this.validSlots = set;
    }

    // ── EquipmentItem contract ────────────────────────────────────────────────

    @Override
    public EquipmentSlotType getSlotType() {
        // An empty set passed to the set constructor makes this throw NoSuchElementException.
        return validSlots.iterator().next(); // primary = first in insertion order
    }

    @Override
    public Set<EquipmentSlotType> getValidSlots() {
        return validSlots;
    }

    @Override
    public boolean isValidForSlot(EquipmentSlotType slot) {
        return validSlots.contains(slot);
    }

    // ── Durability ────────────────────────────────────────────────────────────
    //
    // Wear is tracked through {@link ModDataComponents#DURABILITY}.
    // Subclasses override {@link #getMaxDurability()} to opt in. The
    // default of {@code 0} disables the durability bar and tooltip line.

    /** Max durability. {@code 0} = no durability tracking. */
    public int getMaxDurability() {
        return 0;
    }

    /** Read current durability from the stack. Falls back to max if unset. */
    public int getCurrentDurability(ItemStack stack) {
        // A missing component reads as full durability, so a fresh stack counts as pristine.
        return stack.getOrDefault(
                ModDataComponents.DURABILITY.get(),
                getMaxDurability()
        );
    }

    /** Write durability back to the stack. Clamps to [0, maxDurability]. */
    public void setCurrentDurability(ItemStack stack, int durability) {
        // The upper bound applies before the floor of 0. With a max of 0, every write stores 0.
        stack.set(ModDataComponents.DURABILITY.get(),
                Math.max(0, Math.min(durability, getMaxDurability())));
    }

    // ── Armour metadata (override in subclasses) ──────────────────────────────

    /** Armour class; {@code 0} = not an armour item. */
    public int getArmorClass() { return 0; }

    /** Material family — see {@link ArmorMaterial}. */
    public ArmorMaterial getArmorMaterial() { return ArmorMaterial.STEEL; }

    /** Ricochet chance in [0.0, 1.0]. */
    public float getRicochetChance() { return 0.0f; }

    /** Percentage movement speed penalty while worn; {@code 0} = none. */
    public float getMovementSpeedPenalty() { return 0.0f; }

    /** Percentage turn speed penalty while worn; {@code 0} = none. */
    public float getTurnSpeedPenalty() { return 0.0f; }

    /** Percentage ergonomics penalty while worn; {@code 0} = none. */
    public float getErgonomicsPenalty() { return 0.0f; }

    /** Body-part IDs this item protects. Empty by default. */
    public List<String> getArmorAreas() {
        return List.of();
    }

    // ── Durability bar ────────────────────────────────────────────────────────

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Items with no durability never show the bar.
        if (getMaxDurability() <= 0) return false;
        // Hide the bar when pristine (full durability), show it as soon as
        // any wear has been applied so the player gets immediate feedback.
        return getCurrentDurability(stack) < getMaxDurability();
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int max = getMaxDurability();
        if (max <= 0) return 13; // full bar width
        // Scales to the 13-pixel bar: 50 of 200 gives round(3.25) = 3.
        return Math.round(13.0f * getCurrentDurability(stack) / max);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        int max = getMaxDurability();
        if (max <= 0) return 0x00FF00;
        // Blue is always 0. A ratio of 1.0 gives 0x00FF00, 0.5 gives 0x7F7F00 and 0 gives
        // 0xFF0000.
        float ratio = (float) getCurrentDurability(stack) / (float) max;
        // Red (low) → Yellow → Green (high).
        int r = (int) (255 * (1.0f - ratio));
        int g = (int) (255 * ratio);
        return (r << 16) | (g << 8);
    }

    // ── Tooltip ───────────────────────────────────────────────────────────────
    //
    // Surfaces the metadata above so the player can read what they're
    // equipping before they put it on. Skipped for unset values (e.g.
    // armor class 0 = "not an armour item" — we don't show the line).

    @Override
    public void appendHoverText(ItemStack stack,
                                TooltipContext context,
                                List<Component> tooltip,
                                TooltipFlag flag) {
        if (getArmorClass() > 0) {
            tooltip.add(Component.literal("Armor Class: " + getArmorClass()));
        }
        if (getMaxDurability() > 0) {
            // The denominator comes from RepairSystem, not getMaxDurability. The extra line is
            // added only when that value is lower.
            int repairedMax = RepairSystem.effectiveMaxDurability(stack);
            tooltip.add(Component.literal(
                "Durability: " + getCurrentDurability(stack) + " / " + repairedMax
            ));
            if (repairedMax < getMaxDurability()) {
                tooltip.add(Component.literal("Worn by repairs: max "
                    + repairedMax + " / " + getMaxDurability()));
            }
        }
        // Penalties rendered as signed %s — positive numbers get a leading
        // "+" to make the direction of impact unambiguous at a glance.
        if (getMovementSpeedPenalty() != 0.0f) {
            tooltip.add(Component.literal(formatPenalty("Movement speed", getMovementSpeedPenalty())));
        }
        if (getTurnSpeedPenalty() != 0.0f) {
            tooltip.add(Component.literal(formatPenalty("Turn speed", getTurnSpeedPenalty())));
        }
        if (getErgonomicsPenalty() != 0.0f) {
            tooltip.add(Component.literal(formatPenalty("Ergonomics", getErgonomicsPenalty())));
        }
        // Called last, so these lines come before anything the superclass adds.
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /** Format a penalty value as "Label: -50%" or "Label: +30%". */
    private static String formatPenalty(String label, float percent) {
        // Whole values drop the decimal: -50.0 prints "-50", while 12.5 prints "12.5".
        String value = (percent == Math.rint(percent))
            ? String.valueOf((int) percent)
            : String.valueOf(percent);
        // Negatives already carry their own minus sign, so only positive values get a "+". Zero
        // never arrives, because callers skip it.
        return label + ": " + (percent > 0 ? "+" : "") + value + "%";
    }
}
