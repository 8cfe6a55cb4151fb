/*
 * Describes a medkit by stack: remaining uses, spending them, the maximum, and which conditions it
 * clears at what cost. By default it clears only light bleeding.
 */
package syvilor.items.medical;

import net.minecraft.world.item.ItemStack;

public interface MedkitItem {

	int medkitUses(ItemStack stack);

	boolean medkitConsume(ItemStack stack, int amount);

	int medkitMaxUses();

	default boolean medkitClearsLightBleed() {
		return true;
	}

	default boolean medkitClearsHeavyBleed() {
		return false;
	}

	default int medkitLightBleedCost() {
		return 0;
	}

	default int medkitHeavyBleedCost() {
		return 0;
	}

	default int medkitFractureCost() {
		return -1;
	}

	default boolean medkitClearsConcussion() {
		return false;
	}
}
