/*
 * Holds one flea market listing: seller id and name, a prototype stack describing a single unit,
 * the remaining quantity, the unit price, creation and expiry times, and a status. Only quantity
 * and status change after construction, and their setters are package-private, so only code in
 * syvilor.flea can change them. The save and load methods write and read every field through a
 * CompoundTag, and load yields null instead of an offer when the unit stack cannot be read.
 */
package syvilor.flea;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/** One listing on the server flea market. */
public class FleaOffer {
	private final UUID offerId;
	private final UUID sellerUuid;
	private final String sellerName;
	/**
	 * The stack's own count is not the quantity on offer; quantity is kept apart, and
	 * getUnitPrototype hands back this stored instance itself.
	 */
	private final ItemStack unitPrototype;
	private int quantity;
	private final long pricePerUnit;
	private final long createdAt;
	private final long expiresAt;
	private FleaOfferStatus status;

	public FleaOffer(UUID offerId, UUID sellerUuid, String sellerName, ItemStack unitPrototype,
			int quantity, long pricePerUnit, long createdAt, long expiresAt, FleaOfferStatus status) {
		this.offerId = offerId;
		this.sellerUuid = sellerUuid;
		this.sellerName = sellerName;
		this.unitPrototype = unitPrototype;
		this.quantity = quantity;
		this.pricePerUnit = pricePerUnit;
		this.createdAt = createdAt;
		this.expiresAt = expiresAt;
		this.status = status;
	}

	public UUID getOfferId() {
		return offerId;
	}

	public UUID getSellerUuid() {
		return sellerUuid;
	}

	public String getSellerName() {
		return sellerName;
	}

	public ItemStack getUnitPrototype() {
		return unitPrototype;
	}

	/** Fresh copy of the unit prototype with the given count. */
	public ItemStack copyUnit(int count) {
		// Copying before setCount keeps the stored prototype's count untouched; FleaOfferView uses
		// copyUnit(1) for its display stack.
		ItemStack copy = unitPrototype.copy();
		copy.setCount(count);
		return copy;
	}

	public int getQuantity() {
		return quantity;
	}

	void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public long getPricePerUnit() {
		return pricePerUnit;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public FleaOfferStatus getStatus() {
		return status;
	}

	void setStatus(FleaOfferStatus status) {
		this.status = status;
	}

	/**
	 * Expiry is inclusive: at now equal to expiresAt the offer already counts as expired and is no
	 * longer buyable.
	 */
	public boolean isExpired(long now) {
		return now >= expiresAt;
	}

	/** Active, unexpired and still has stock to buy. */
	public boolean isBuyable(long now) {
		return status == FleaOfferStatus.ACTIVE && quantity > 0 && !isExpired(now);
	}

	public long remainingMillis(long now) {
		// Clamped at zero, so an offer past its expiry reports 0 instead of a negative duration.
		return Math.max(0L, expiresAt - now);
	}

	public CompoundTag save(HolderLookup.Provider provider) {
		CompoundTag tag = new CompoundTag();
		tag.putUUID("offerId", offerId);
		tag.putUUID("sellerUuid", sellerUuid);
		tag.putString("sellerName", sellerName);
		tag.put("unit", unitPrototype.save(provider));
		tag.putInt("quantity", quantity);
		tag.putLong("pricePerUnit", pricePerUnit);
		tag.putLong("createdAt", createdAt);
		tag.putLong("expiresAt", expiresAt);
		tag.putString("status", status.name());
		return tag;
	}

	public static FleaOffer load(CompoundTag tag, HolderLookup.Provider provider) {
		// A unit tag that fails to parse falls back to EMPTY, and the offer is then dropped by
		// returning null, so callers must check for null.
		ItemStack unit = ItemStack.parse(provider, tag.getCompound("unit")).orElse(ItemStack.EMPTY);
		if (unit.isEmpty()) {
			return null;
		}
		// A missing or unknown status string loads as ACTIVE through FleaOfferStatus.byName.
		return new FleaOffer(
				tag.getUUID("offerId"),
				tag.getUUID("sellerUuid"),
				tag.getString("sellerName"),
				unit,
				tag.getInt("quantity"),
				tag.getLong("pricePerUnit"),
				tag.getLong("createdAt"),
				tag.getLong("expiresAt"),
				FleaOfferStatus.byName(tag.getString("status")));
	}
}
