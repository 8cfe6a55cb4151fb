/*
 * Lifecycle state of a listing; byName maps any unrecognized name to ACTIVE.
 */
package syvilor.flea;

public enum FleaOfferStatus {
	ACTIVE,
	SOLD,
	EXPIRED,
	CANCELLED;

	public static FleaOfferStatus byName(String name) {
		for (FleaOfferStatus status : values()) {
			if (status.name().equals(name)) {
				return status;
			}
		}
		return ACTIVE;
	}
}
