/*
 * Computes lowest, average and highest unit price per item id over buyable offers and keeps them
 * in a static map. Each statsFor call rebuilds the map only while the dirty flag is set, and
 * invalidate sets it, so any change to offers must be followed by invalidate or stale figures are
 * served. The trader price is not cached but looked up on every statsFor call. A rebuild judges
 * buyability with the time passed to that call, so offers expiring later stay counted until the
 * next invalidate.
 */
package syvilor.flea;

import syvilor.trade.TraderPriceIndex;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side price aggregation over buyable Flea Market offers, combined with the
 * trader's own price. Results are cached and rebuilt lazily after
 * {@link #invalidate()} is called.
 */
public final class FleaPriceService {
	private FleaPriceService() {
	}

	/** Aggregated price stats for one item across all currently buyable offers. */
	public record PriceStats(long lowest, long average, long highest, int sampleCount, long traderPrice) {
		/**
		 * Returned for items with no buyable offers; statsFor replaces its zero trader price.
		 */
		public static final PriceStats EMPTY = new PriceStats(0, 0, 0, 0, 0);

		public boolean hasData() {
			return sampleCount > 0;
		}
	}

	private static final Map<ResourceLocation, PriceStats> CACHE = new HashMap<>();
	/**
	 * Starts true so the first statsFor call builds the cache.
	 */
	private static boolean dirty = true;

	public static void invalidate() {
		dirty = true;
	}

	public static PriceStats statsFor(FleaMarketData data, Item item, long now) {
		rebuildIfNeeded(data, now);
		PriceStats offers = CACHE.getOrDefault(BuiltInRegistries.ITEM.getKey(item), PriceStats.EMPTY);
		return new PriceStats(offers.lowest(), offers.average(), offers.highest(), offers.sampleCount(),
				TraderPriceIndex.priceOf(item));
	}

	public static PriceStats statsFor(FleaMarketData data, ItemStack stack, long now) {
		return statsFor(data, stack.getItem(), now);
	}

	private static void rebuildIfNeeded(FleaMarketData data, long now) {
		if (!dirty) {
			return;
		}
		// The flag is cleared and the map emptied before the pass, so items with no remaining
		// buyable offers disappear from the cache.
		dirty = false;
		CACHE.clear();

		// item id -> {min, max, sum, count}
		Map<ResourceLocation, long[]> accumulator = new HashMap<>();
		for (FleaOffer offer : data.offers().values()) {
			if (!offer.isBuyable(now)) {
				continue;
			}
			ResourceLocation id = BuiltInRegistries.ITEM.getKey(offer.getUnitPrototype().getItem());
			long price = offer.getPricePerUnit();
			long[] acc = accumulator.get(id);
			if (acc == null) {
				// A first offer seeds min, max and sum with its own price and a count of 1.
				accumulator.put(id, new long[]{price, price, price, 1});
			} else {
				acc[0] = Math.min(acc[0], price);
				acc[1] = Math.max(acc[1], price);
				acc[2] += price;
				acc[3] += 1;
			}
		}
		for (Map.Entry<ResourceLocation, long[]> entry : accumulator.entrySet()) {
			long[] acc = entry.getValue();
			// The average truncates by integer division: prices 100 and 101 give sum 201, count 2,
			// average 100. Trader price is stored as 0 and filled in by statsFor.
			CACHE.put(entry.getKey(), new PriceStats(acc[0], acc[2] / acc[3], acc[1], (int) acc[3], 0L));
		}
	}
}
