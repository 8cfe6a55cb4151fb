/*
 * Snapshot of an offer for one viewer at one moment: a one-item copy as display stack, the total
 * from FleaConfig.totalPrice, the remaining time clamped at zero, and whether the viewer is the
 * seller.
 */
package syvilor.flea;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

/** Client-facing projection of an offer: display stack plus derived fields. */
public record FleaOfferView(
		UUID offerId,
		ItemStack displayStack,
		int quantity,
		long pricePerUnit,
		long totalPrice,
		String sellerName,
		long remainingMillis,
		FleaOfferStatus status,
		boolean ownOffer) {

	/**
	 * ownOffer uses the seller UUID's equals, so a null viewer yields false.
	 */
	public static FleaOfferView of(FleaOffer offer, UUID viewer, long now) {
		return new FleaOfferView(
				offer.getOfferId(),
				offer.copyUnit(1),
				offer.getQuantity(),
				offer.getPricePerUnit(),
				FleaConfig.totalPrice(offer.getPricePerUnit(), offer.getQuantity()),
				offer.getSellerName(),
				offer.remainingMillis(now),
				offer.getStatus(),
				offer.getSellerUuid().equals(viewer));
	}
}
