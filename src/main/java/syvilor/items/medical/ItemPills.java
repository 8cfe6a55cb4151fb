package syvilor.items.medical;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Base class for pill-like items with limited uses (analgesics, etc.).
 *
 * Each subclass provides its own Data Component type for uses tracking,
 * but all of them consume exactly {@code 1} per use.
 */
public abstract class ItemPills extends Item {

    /**
     * An instance field, not static, so each subclass passes its own limit and reading it needs
     * the item instance.
     */
    public final int MAX_USES;
    /**
     * Resolved once at construction, unlike the medkit classes, which call get() on each access.
     */
    private final DataComponentType<Integer> usesComponent;

    public ItemPills(Properties properties, DataComponentType<Integer> usesComponent, int maxUses) {
        super(properties);
        this.usesComponent = usesComponent;
        this.MAX_USES = maxUses;
    }

    /** Reads current uses from stack (defaults to MAX_USES). */
    public int getUses(ItemStack stack) {
        // Unlike the static helpers of the medkit classes, this needs the item instance.
        return stack.getOrDefault(usesComponent, MAX_USES);
    }

    /**
     * Consumes exactly 1 use.
     * @return {@code true} if the item was destroyed (uses reached 0).
     */
    public boolean consumeUse(ItemStack stack) {
        // The last use empties the whole stack; the component never holds 0.
        int current = getUses(stack);
        int remaining = current - 1;
        if (remaining <= 0) {
            stack.setCount(0);
            return true;
        }
        stack.set(usesComponent, remaining);
        return false;
    }
}
