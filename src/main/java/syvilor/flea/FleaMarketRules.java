package syvilor.flea;

import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.pouch.SecureContainerAlphaItem;
import syvilor.items.equipment.pouch.SecureContainerBetaItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.tool.DogtagItem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Listing rules: a flat blacklist for specific item ids, a secure-container
 * block, a dogtag block, item-category bans for quest items and currency, and
 * a requirement that containers, magazines and weapons are emptied first.
 */
public final class FleaMarketRules {
	private FleaMarketRules() {
	}

	// Specific item ids that may never be listed, whatever their category.
	private static final Set<ResourceLocation> BLACKLIST = new HashSet<>();

	static {
		// Static initializers run in textual order, so BLACKLIST must be declared above this block
		// or blacklist() would hit a null set.
		blacklist("syvilor:advanced_current_converter");
		blacklist("syvilor:gps_signal_amplifier_unit");
	}

	/**
	 * Duplicate ids are ignored, and an id that ResourceLocation.parse rejects throws instead of
	 * being added.
	 */
	public static void blacklist(String itemId) {
		BLACKLIST.add(ResourceLocation.parse(itemId));
	}

	public static boolean isBlacklisted(ItemStack stack) {
		return BLACKLIST.contains(BuiltInRegistries.ITEM.getKey(stack.getItem()));
	}

	private static final Set<ItemCategory> BANNED_CATEGORIES = Set.of(
			ItemCategory.QUEST,
			ItemCategory.CURRENCY);

	/**
	 * Whether {@code stack} may be listed on the flea market.
	 */
	public static boolean canSell(ItemStack stack, HolderLookup.Provider provider) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		// Checks run in the same order as rejectionReason, so the shown reason always matches the
		// first rule that failed.
		if (isBlacklisted(stack)) {
			return false;
		}
		if (stack.getItem() instanceof SecureContainerAlphaItem
				|| stack.getItem() instanceof SecureContainerBetaItem) {
			return false;
		}

		if (isDogtag(stack)) {
			return false;
		}

		ItemCategory category = ItemCategoryRegistry.getCategory(stack.getItem());
		if (BANNED_CATEGORIES.contains(category)) {
			return false;
		}

		// Stacks that still hold items or rounds must be emptied before listing.
		return !holdsItems(stack, provider);
	}

	/** True when {@code stack} is a container, magazine or weapon that still holds contents or rounds. */
	public static boolean holdsItems(ItemStack stack, HolderLookup.Provider provider) {
		if (stack == null || stack.isEmpty()) {
			return false;
		}
		// Container contents come first, matching contentsReason, which picks its message in the
		// same order.
		if (GroundContainerUtil.hasContents(stack, provider)) {
			return true;
		}
		if (stack.getItem() instanceof M9A3Mag17Item && M9A3Mag17Item.getAmmo(stack) > 0) {
			return true;
		}
		if (stack.getItem() instanceof FirearmItem gun) {
			// A weapon counts as loaded with rounds in the magazine or only one in the chamber.
			return gun.getMagazineAmmo(stack) > 0 || gun.hasChamberRound(stack);
		}
		return false;
	}

	private static String contentsReason(ItemStack stack, HolderLookup.Provider provider) {
		if (GroundContainerUtil.hasContents(stack, provider)) {
			return "Empty the container before listing it";
		}
		// Only called once holdsItems is true, so reaching the weapon message means a FirearmItem
		// with rounds.
		if (stack.getItem() instanceof M9A3Mag17Item) {
			return "Unload the magazine before listing it";
		}
		return "Unload the weapon before listing it";
	}

	private static boolean isDogtag(ItemStack stack) {
		return stack.getItem() instanceof DogtagItem;
	}

	/** Human-readable reason why the stack cannot be listed, for the client UI. */
	public static String rejectionReason(ItemStack stack, HolderLookup.Provider provider) {
		if (stack == null || stack.isEmpty()) {
			return "No item selected";
		}
		if (isBlacklisted(stack)) {
			return "This item cannot be sold on the flea market";
		}
		if (stack.getItem() instanceof SecureContainerAlphaItem
				|| stack.getItem() instanceof SecureContainerBetaItem) {
			return "Secure containers cannot be sold";
		}
		if (isDogtag(stack)) {
			return "Dogtags cannot be sold on the flea market";
		}
		ItemCategory category = ItemCategoryRegistry.getCategory(stack.getItem());
		if (category == ItemCategory.QUEST) {
			return "Quest items cannot be sold";
		}
		if (category == ItemCategory.CURRENCY) {
			return "Currency cannot be sold";
		}
		if (holdsItems(stack, provider)) {
			return contentsReason(stack, provider);
		}
		// Reached only when every check passes, that is when canSell would return true.
		return "This item cannot be sold";
	}
}
