/*
 * Records an item owed back to a player: a prototype stack, a quantity kept apart from that
 * stack's own count, a creation time and a reason string. Only quantity changes after
 * construction, through a package-private setter limited to syvilor.flea. The save and load
 * methods write and read every field through a CompoundTag.
 */
package syvilor.flea;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** An item owed back to a player, with the reason it was returned. */
public class FleaReturnEntry {
	private final UUID entryId;
	private final ItemStack unitPrototype;
	private int quantity;
	private final long createdAt;
	private final String reason;

	public FleaReturnEntry(UUID entryId, ItemStack unitPrototype, int quantity, long createdAt, String reason) {
		this.entryId = entryId;
		this.unitPrototype = unitPrototype;
		this.quantity = quantity;
		this.createdAt = createdAt;
		this.reason = reason;
	}

	public UUID getEntryId() {
		return entryId;
	}

	/**
	 * Returns the stored stack itself, not a copy, so changing it changes the entry.
	 */
	public ItemStack getUnitPrototype() {
		return unitPrototype;
	}

	public int getQuantity() {
		return quantity;
	}

	void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getReason() {
		return reason;
	}

	public CompoundTag save(HolderLookup.Provider provider) {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("entryId", entryId);
		tag.put("unit", unitPrototype.save(provider));
		tag.putInt("quantity", quantity);
		tag.putLong("createdAt", createdAt);
		tag.putString("reason", reason);
		return tag;
	}

	public static FleaReturnEntry load(CompoundTag tag, HolderLookup.Provider provider) {
		// An unreadable unit tag falls back to EMPTY and the entry is dropped by returning null;
		// callers must skip null results.
		ItemStack unit = ItemStack.parse(provider, tag.getCompound("unit")).orElse(ItemStack.EMPTY);
		if (unit.isEmpty()) {
			return null;
		}
		return new FleaReturnEntry(
				tag.getUUID("entryId"),
				unit,
				tag.getInt("quantity"),
				tag.getLong("createdAt"),
				tag.getString("reason"));
	}
}
