package syvilor.flea;

/**
 * Flea market reputation. Reputation is earned from RUB sold and unlocks extra
 * flea offer slots.
 */
public final class FleaRep {
	private FleaRep() {
	}

	/**
	 * One rep equals 10,000,000 RUB sold.
	 */
	public static final long RUB_PER_REP = 10_000_000L;
	public static final int BASE_SLOTS = 2;

	// Total rep at which each successive offer slot unlocks.
	private static final long[] REP_THRESHOLDS = {1, 5, 10, 30, 60};
	/**
	 * Thresholds must stay ascending, since nextSlotAtRub returns the first one not reached.
	 * MAX_SLOTS = 2 + 5 = 7.
	 */
	public static final int MAX_SLOTS = BASE_SLOTS + REP_THRESHOLDS.length;

	private static long thresholdRub(int index) {
		return REP_THRESHOLDS[index] * RUB_PER_REP;
	}

	public static double of(long totalSalesRub) {
		// Negative totals count as 0 rep.
		return Math.max(0L, totalSalesRub) / (double) RUB_PER_REP;
	}

	public static int unlockedSlots(long totalSalesRub) {
		int slots = BASE_SLOTS;
		for (int i = 0; i < REP_THRESHOLDS.length; i++) {
			// Example: 50,000,000 RUB (5 rep) meets thresholds 1 and 5, giving 4 slots.
			if (totalSalesRub >= thresholdRub(i)) {
				slots++;
			}
		}
		return slots;
	}

	public static boolean isMaxed(long totalSalesRub) {
		return unlockedSlots(totalSalesRub) >= MAX_SLOTS;
	}

	/** Cumulative RUB sold needed for the next slot; 0 when fully unlocked. */
	public static long nextSlotAtRub(long totalSalesRub) {
		for (int i = 0; i < REP_THRESHOLDS.length; i++) {
			if (totalSalesRub < thresholdRub(i)) {
				return thresholdRub(i);
			}
		}
		return 0L;
	}

	/** Reputation needed for the next slot; 0 when fully unlocked. */
	public static double nextSlotAtRep(long totalSalesRub) {
		return of(nextSlotAtRub(totalSalesRub));
	}

	/** Progress (0..1) between the previous and next milestone. 1 when maxed. */
	public static float progressToNextSlot(long totalSalesRub) {
		long next = nextSlotAtRub(totalSalesRub);
		if (next <= 0) {
			return 1f;
		}
		long previous = 0L;
		// Example: at 70,000,000 RUB, next is 100,000,000 and previous is 50,000,000, so progress
		// is 20 / 50 = 0.4.
		for (int i = 0; i < REP_THRESHOLDS.length; i++) {
			if (thresholdRub(i) < next) {
				previous = thresholdRub(i);
			}
		}
		long span = next - previous;
		if (span <= 0) {
			return 1f;
		}
		return Math.max(0f, Math.min(1f, (totalSalesRub - previous) / (float) span));
	}

	/** True when crossing from {@code before} to {@code after} total RUB-sold unlocked a new slot. */
	public static boolean crossedThreshold(long before, long after) {
		return unlockedSlots(after) > unlockedSlots(before);
	}
}
