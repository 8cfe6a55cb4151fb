package syvilor.trade;

import syvilor.gui.trade.TraderData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * static lookup: สินค้า (Item) → ราคาอ้างอิงเป็น Rubles ดูจากตารางเทรดเดอร์ (เฉพาะ offer สกุล RUB)
 *
 * อัลกอริทึม: ใช้ราคาสูงสุดข้ามทุก offer ของ item นั้น ถ้า item มีแค่ฝั่ง buy จะใช้ราคา buy คูณด้วย BUY_TO_SELL_MULTIPLIER แทน
 */
public final class TraderPriceIndex {

    /**
     * ตัวคูณแปลงราคารับซื้อ (buy) เป็นราคาขาย (sell) สำหรับ item ที่ไม่มี offer ฝั่ง sell
     */
    private static final float BUY_TO_SELL_MULTIPLIER = 2.0f;

    /** cache ราคา (null = ต้อง build ใหม่ตอนเรียกครั้งถัดไป) */
    private static Map<Item, Integer> cache;

    private TraderPriceIndex() {
    }

    /** ลบ cache ทิ้ง ให้ build ใหม่ตอนเรียกครั้งถัดไป */
    public static void invalidate() {
        // Call this after trader data or overrides change. Otherwise priceOf keeps returning
        // prices from the last build.
        cache = null;
    }

    public static long priceOf(Item item) {
        // The cache is read once into a local, so an invalidate between the check and the lookup
        // cannot make it null.
        Map<Item, Integer> prices = cache;
        if (prices == null) {
            prices = build();
            cache = prices;
        }
        // Items without any RUB offer return 0.
        return prices.getOrDefault(item, 0);
    }

    private static Map<Item, Integer> build() {
        Map<Item, Integer> sells = new HashMap<>();
        Map<Item, Integer> buys = new HashMap<>();
        for (TraderData.Trader t : TraderData.getAll()) {
            for (TraderData.Offer o : t.sells()) {
                // USD offers are skipped so ruble and dollar prices are never compared.
                if (o.currency() != TraderData.Currency.RUB)
                    continue; // USD group
                sells.merge(
                        o.item().get(), o.priceRubles(),
                        Math::max);
            }
            for (TraderData.Offer o : t.buys()) {
                if (o.currency() != TraderData.Currency.RUB)
                    continue;
                buys.merge(
                        o.item().get(), o.priceRubles(),
                        Math::max);
            }
        }
        // buy-side coverage สำหรับ item ที่ sell ไม่มี
        for (var e : buys.entrySet()) {
            // This only fills items that have no sell price. Example: a best buy price of 3000
            // becomes 6000, and any RUB sell offer for that item takes precedence.
            sells.putIfAbsent(e.getKey(), Math.round(e.getValue() * BUY_TO_SELL_MULTIPLIER));
        }
        return sells;
    }

}
