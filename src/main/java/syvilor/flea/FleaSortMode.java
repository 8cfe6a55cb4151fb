/*
 * Browse sort orders, each with a display label, a translation key and a comparator over offers.
 * Every comparator breaks ties by offer id, so equal prices or times still give a fixed order, and
 * byName falls back to PRICE_ASC for unknown names.
 */
package syvilor.flea;

import java.util.Comparator;
import java.util.Locale;

public enum FleaSortMode {
	PRICE_ASC("Price: Low to High"),
	PRICE_DESC("Price: High to Low"),
	TIME_REMAINING("Time Remaining"),
	NEWEST("Newest");

	private final String label;

	FleaSortMode(String label) {
		this.label = label;
	}

	public String label() {
		return label;
	}

	public String translationKey() {
		// For example TIME_REMAINING gives ui.syvilor.flea.sort.time_remaining.
		return "ui.syvilor.flea.sort." + name().toLowerCase(Locale.ROOT);
	}

	public Comparator<FleaOffer> comparator() {
		return switch (this) {
			case PRICE_ASC -> Comparator.comparingLong((FleaOffer o) -> o.getPricePerUnit())
					.thenComparing(o -> o.getOfferId());
			// reversed applies only to the price key, so ties still order by ascending offer id.
			case PRICE_DESC -> Comparator.comparingLong((FleaOffer o) -> o.getPricePerUnit()).reversed()
					.thenComparing(o -> o.getOfferId());
			// Ascending expiry puts the soonest-expiring offers first.
			case TIME_REMAINING -> Comparator.comparingLong((FleaOffer o) -> o.getExpiresAt())
					.thenComparing(o -> o.getOfferId());
			case NEWEST -> Comparator.comparingLong((FleaOffer o) -> o.getCreatedAt()).reversed()
					.thenComparing(o -> o.getOfferId());
		};
	}

	public static FleaSortMode byName(String name) {
		for (FleaSortMode mode : values()) {
			if (mode.name().equals(name)) {
				return mode;
			}
		}
		return PRICE_ASC;
	}
}
