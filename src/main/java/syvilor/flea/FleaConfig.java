/*
 * Holds the flea market's fixed limits and timings, and derives listing durations and fees from
 * them.
 */
package syvilor.flea;

public final class FleaConfig {
    private FleaConfig() {}

    public static final int[] DURATION_CHOICES_HOURS = { 12, 24, 48 };
    public static final int DEFAULT_DURATION_HOURS = 12;

    public static final long FLEA_OFFER_DURATION_MS = 12L * 60L * 60L * 1000L;

    public static final double LISTING_FEE_RATE = 0.05D;
    public static final long MAX_PRICE_PER_UNIT = 1_000_000_000L;
    public static final int MAX_OFFER_QUANTITY = 9_999;

    public static final int MIN_LEVEL = 15;
    public static final int MAX_ACTIVE_OFFERS_PER_PLAYER = 2;

    public static final int MAX_PAGE_SIZE = 50;
    public static final int DEFAULT_PAGE_SIZE = 30;

    public static final int MAX_RETURN_STORAGE = 100;

    public static final int EXPIRY_SWEEP_INTERVAL_TICKS = 600;

    public static final long ACTION_COOLDOWN_MS = 250L;

    public static final long READ_COOLDOWN_MS = 200L;

    public static final long TERMINAL_OFFER_RETENTION_MS = 2L * 24L * 60L * 60L * 1000L;

    /**
     * Only the listed choices are honoured: 24 gives 86,400,000 ms, while 36 or any other value
     * falls back to the 12-hour default.
     */
    public static long durationMillis(int hours) {
        for (int h : DURATION_CHOICES_HOURS) {
            if (h == hours) return hours * 60L * 60L * 1000L;
        }
        return FLEA_OFFER_DURATION_MS;
    }

    public static long listingFee(long pricePerUnit, int quantity) {
        long total = totalPrice(pricePerUnit, quantity);
        // For example, 100 per unit times 3 is 300, and 5% of that rounds up to a fee of 15; a
        // zero total still costs 1 because of the max.
        long fee = (long) Math.ceil(total * LISTING_FEE_RATE);
        return Math.max(1L, fee);
    }

    public static long totalPrice(long pricePerUnit, int quantity) {
        if (pricePerUnit <= 0L || quantity <= 0) return 0L;
        try {
            return Math.multiplyExact(pricePerUnit, (long) quantity);
        } catch (ArithmeticException ignored) {
            return Long.MAX_VALUE;
        }
    }
}
