/*
 * Keeps the admin-defined barter offers of traders in one static map keyed by offer id, in
 * insertion order, mirrored in a JSON file under the config directory. The getters, toJson,
 * addOffer and removeOffer first call ensureLoaded, which reads the file once and only when a
 * server is running. addOffer and removeOffer change the map and rewrite the whole file right
 * away. toJson builds the same document for the file and for the SyncBarterConfigPacket snapshots
 * sent to one player or to all players. Item ids may carry a weapon preset after a '#'.
 * estimateRepValueRubles prices an offer's inputs where no explicit rep value is set.
 */
package syvilor.trade;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.gui.trade.TraderData;
import syvilor.items.firearm.preset.WeaponPreset;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.network.trade.SyncBarterConfigPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Barter Offers Editor — แอดมินสร้างข้อเสนอ "แลกของ"
 * ของ trader: inputs (วัสดุ input + rep value + dogtag level) → output item.
 * บันทึกใน {@code config/syvilor/barter_offers.json}.
 */
public final class BarterConfigManager {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Per-item rep value used when an input item cannot be resolved or no trader's buy offer gives
     * it a price above zero.
     */
    private static final int DEFAULT_REP_VALUE_RUBLES_PER_ITEM = 10_000;
    /**
     * addOffer accepts this input id even though it names no registered item.
     */
    public static final String ANY_DOGTAG_ITEM_ID = "syvilor:any_dogtag";

    /**
     * {@code minDogtagLevel} = 0 → ไม่บังคับ Dogtag.
     * {@code >0} → ต้องเป็น Dogtag ที่มี level อย่างน้อยเท่านี้.
     * input "ANY" ใส่ id ANY_DOGTAG_ITEM_ID.
     */
    public record BarterInput(String itemId, int count, int repValueRubles, int minDogtagLevel) {
        /**
         * The shorter forms leave the rep value and the dogtag level at 0, meaning no explicit rep
         * value and no dogtag requirement.
         */
        public BarterInput(String itemId, int count, int repValueRubles) {
            this(itemId, count, repValueRubles, 0);
        }
        public BarterInput(String itemId, int count) {
            this(itemId, count, 0, 0);
        }
    }
    /**
     * addOffer clamps minLevel to between 1 and the named trader's maxLevel.
     */
    public record BarterOffer(String id, String traderId, List<BarterInput> inputs,
                              String outputItemId, int outputCount, int minLevel) {}

    /**
     * Insertion order keeps offers in file order after a load and in creation order after adds;
     * toJson writes them and the getters return them in this order.
     */
    private static final Map<String, BarterOffer> OFFERS = new LinkedHashMap<>();

    private static Path file;
    private static boolean loaded = false;

    private BarterConfigManager() {}

    private static Path file() {
        // Resolved once and cached; if the FML config path cannot be obtained, a path relative to
        // the working directory is used instead.
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/barter_offers.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/barter_offers.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set after the side check and before the read, so a client never reads the file and a
        // failed read is not retried.
        if (!isServerSide()) return;
        loaded = true;
        try {
            // A missing file is passed as null, which loadFromJson treats as no offers.
            loadFromJson(Files.exists(file()) ? Files.readString(file()) : null);
        } catch (Exception e) {
            LOGGER.warn("[BarterConfig] ไม่สามารถโหลดไฟล์ barter_offers ได้: {}", e.getMessage());
        }
    }

    private static boolean isServerSide() {
        // A dedicated server always counts as server side. A client counts only while it hosts an
        // integrated server, and any error while reaching the client instance counts as not server
        // side.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            var mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) {
            return false;
        }
    }

    private static void save() {
        try {
            // Parent directories are created first so the first save works on a fresh config
            // directory; a failed write is only logged, leaving the map changed but the file as it
            // was.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[BarterConfig] บันทึกไฟล์ barter_offers ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    public static String toJson() {
        ensureLoaded();
        JsonObject root = new JsonObject();
        JsonArray offers = new JsonArray();
        for (BarterOffer o : OFFERS.values()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", o.id());
            jo.addProperty("traderId", o.traderId());
            JsonArray inputs = new JsonArray();
            for (BarterInput in : o.inputs()) {
                JsonObject io = new JsonObject();
                io.addProperty("itemId", in.itemId());
                io.addProperty("count", in.count());
                // Zero rep values and dogtag levels are left out of the output; loadFromJson reads
                // a missing key as 0, so they survive a round trip.
                if (in.repValueRubles() > 0) io.addProperty("repValueRubles", in.repValueRubles());
                if (in.minDogtagLevel() > 0) io.addProperty("minDogtagLevel", in.minDogtagLevel());
                inputs.add(io);
            }
            jo.add("inputs", inputs);
            jo.addProperty("outputItemId", o.outputItemId());
            jo.addProperty("outputCount", o.outputCount());
            jo.addProperty("minLevel", o.minLevel());
            offers.add(jo);
        }
        root.add("offers", offers);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    public static void loadFromJson(String json) {
        // Cleared first; a malformed offer entry is skipped and the entries after it are still read.
        OFFERS.clear();
        if (json == null || json.isBlank()) return;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // A document without an offers array leaves the map empty.
            if (!root.has("offers")) return;
            for (JsonElement el : root.getAsJsonArray("offers")) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    List<BarterInput> inputs = new ArrayList<>();
                    if (o.has("inputs")) {
                        for (JsonElement ie : o.getAsJsonArray("inputs")) {
                            JsonObject io = ie.getAsJsonObject();
                            // Counts below 1 become 1, and negative rep values or dogtag levels
                            // become 0; a missing itemId or count throws, and the whole offer is
                            // skipped.
                            inputs.add(new BarterInput(io.get("itemId").getAsString(),
                                    Math.max(1, io.get("count").getAsInt()),
                                    io.has("repValueRubles") ? Math.max(0, io.get("repValueRubles").getAsInt()) : 0,
                                    io.has("minDogtagLevel") ? Math.max(0, io.get("minDogtagLevel").getAsInt()) : 0));
                        }
                    }
                    // minLevel defaults to 1 when absent and, like outputCount, is raised to at
                    // least 1; a later entry with the same id replaces an earlier one.
                    int minLevel = o.has("minLevel") ? o.get("minLevel").getAsInt() : 1;
                    OFFERS.put(o.get("id").getAsString(),
                            new BarterOffer(o.get("id").getAsString(),
                                    o.get("traderId").getAsString(), inputs,
                                    o.get("outputItemId").getAsString(),
                                    Math.max(1, o.get("outputCount").getAsInt()),
                                    Math.max(1, minLevel)));
                } catch (Exception e) {
                    LOGGER.warn("[BarterConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
                }
            }
        } catch (Exception e) {
            // Input that is not a JSON object, or whose offers key is not an array, ends here, and
            // the map stays empty because it was cleared above.
            LOGGER.warn("[BarterConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    /**
     * Creates and saves a new offer; returns {@code null} if any argument is invalid.
     * Inputs with the same item id and dogtag level are merged into one.
     */
    public static BarterOffer addOffer(String traderId, List<BarterInput> inputs,
                                        String outputItemId, int outputCount, int minLevel) {
        ensureLoaded();
        if (traderId == null || inputs == null || inputs.isEmpty() || outputItemId == null) return null;
        if (!traderExists(traderId)) return null;
        if (outputCount < 1 || outputCount > 1_000_000) return null;
        if (!isValidItem(outputItemId)) return null;
        // Starts at 4 but is replaced by the matching trader's maxLevel; traderExists has just
        // shown that such a trader is present.
        int traderMax = 4;
        for (var t : TraderData.getAll()) {
            if (t.id().equals(traderId)) { traderMax = t.maxLevel(); break; }
        }
        // For a trader with maxLevel 4, a requested level of 0 becomes 1 and a requested 7 becomes
        // 4.
        int level = Math.max(1, Math.min(minLevel, traderMax));
        LinkedHashMap<String, Integer> mergedCounts = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> mergedRepValues = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> mergedDogtagLevels = new LinkedHashMap<>();
        for (BarterInput in : inputs) {
            if (in.itemId() == null || in.count() < 1 || in.count() > 1_000_000) return null;
            if (!isValidItem(in.itemId()) && !isAnyDogtagInput(in.itemId())) return null;
            // Inputs merge per item id and dogtag level: (a, 2, rep 500), (a, 3, rep 800) and (a,
            // 1, dogtag 2) give a count of 5 with rep 800 under a|0, plus a separate count of 1
            // under a|2.
            String key = inputKey(in.itemId(), in.minDogtagLevel());
            mergedCounts.merge(key, in.count(), Integer::sum);
            mergedRepValues.merge(key, Math.max(0, in.repValueRubles()), Integer::max);
            mergedDogtagLevels.put(key, Math.max(0, in.minDogtagLevel()));
        }
        if (mergedCounts.isEmpty()) return null;
        List<BarterInput> clean = new ArrayList<>();
        for (var e : mergedCounts.entrySet()) {
            // lastIndexOf splits off the suffix that inputKey appended, so the item id comes back
            // whole even if it contains '|' itself.
            String itemId = itemIdFromInputKey(e.getKey());
            clean.add(new BarterInput(itemId, e.getValue(),
                    mergedRepValues.getOrDefault(e.getKey(), 0),
                    mergedDogtagLevels.getOrDefault(e.getKey(), 0)));
        }
        String id = "barter_" + System.currentTimeMillis();
        // List.copyOf stores the inputs as an unmodifiable list, so a saved offer cannot be
        // changed through the returned record.
        BarterOffer offer = new BarterOffer(id, traderId, List.copyOf(clean), outputItemId, outputCount, level);
        OFFERS.put(id, offer);
        save();
        return offer;
    }

    public static boolean removeOffer(String offerId) {
        ensureLoaded();
        if (offerId == null) return false;
        // The file is rewritten only when an offer was actually removed; an unknown or null id
        // returns false without touching the file.
        BarterOffer removed = OFFERS.remove(offerId);
        if (removed != null) save();
        return removed != null;
    }

    private static boolean traderExists(String traderId) {
        return TraderData.getAll().stream().anyMatch(t -> t.id().equals(traderId));
    }
    private static boolean isValidItem(String itemId) {
        // Only the part before any '#' preset suffix is checked. An id that parses but names no
        // registered item resolves to air and is rejected.
        ResourceLocation id = ResourceLocation.tryParse(baseItemId(itemId));
        if (id == null) return false;
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null && item != Items.AIR;
    }

    public static boolean isAnyDogtagInput(String itemId) {
        return ANY_DOGTAG_ITEM_ID.equals(itemId);
    }

    /** Separates the item id from an optional weapon preset id ("item#preset"). */
    public static final char PRESET_SEPARATOR = '#';

    /**
     * For mod:item#p1 this gives mod:item and presetId gives p1; only the first '#' splits, and
     * without one the id comes back whole while presetId gives an empty string.
     */
    public static String baseItemId(String itemId) {
        if (itemId == null) return null;
        int hash = itemId.indexOf(PRESET_SEPARATOR);
        return hash < 0 ? itemId : itemId.substring(0, hash);
    }

    public static String presetId(String itemId) {
        if (itemId == null) return "";
        int hash = itemId.indexOf(PRESET_SEPARATOR);
        return hash < 0 ? "" : itemId.substring(hash + 1);
    }

    public static ItemStack createOutputStack(String outputItemId, int count) {
        ResourceLocation id = ResourceLocation.tryParse(baseItemId(outputItemId));
        // An unparsable or unknown base id yields an empty stack; the count is raised to at least
        // 1.
        if (id == null) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        String preset = presetId(outputItemId);
        if (!preset.isEmpty()) {
            WeaponPreset build = WeaponPresets.byId(preset);
            // An unknown preset, or one that fails to apply, is only logged, and the plain stack
            // of the base item is still returned.
            if (build == null || !WeaponPresets.apply(stack, build)) {
                LOGGER.warn("[BarterConfig] ใช้ preset กับ output ไม่สำเร็จ: {}", outputItemId);
            }
        }
        return stack;
    }

    private static String inputKey(String itemId, int minDogtagLevel) {
        return itemId + "|" + Math.max(0, minDogtagLevel);
    }

    private static String itemIdFromInputKey(String key) {
        int split = key.lastIndexOf('|');
        return split >= 0 ? key.substring(0, split) : key;
    }

    /** Estimated Rep value when admin didn't explicitly set it. */
    public static long estimateRepValueRubles(BarterOffer offer) {
        // Each input uses its explicit rep value when positive, otherwise the estimate for its
        // item, times its count. With no explicit value, a count of 3 and a best buy price of
        // 5000, the input adds 15000.
        if (offer == null) return 0;
        long total = 0;
        for (BarterInput in : offer.inputs()) {
            int valuePerItem = in.repValueRubles() > 0
                    ? in.repValueRubles()
                    : estimateRepValueRubles(in.itemId());
            // The sum is kept in a long so that large counts times large prices do not overflow
            // int.
            total += (long) valuePerItem * Math.max(1, in.count());
        }
        return Math.max(0, total);
    }

    private static int estimateRepValueRubles(String itemId) {
        // The id is parsed as given, with no preset split; an unparsable or unknown id falls back
        // to the default value.
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) return DEFAULT_REP_VALUE_RUBLES_PER_ITEM;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return DEFAULT_REP_VALUE_RUBLES_PER_ITEM;
        int bestPrice = 0;
        // Scans every trader's buy offers for this item and keeps the highest price; a USD price
        // is multiplied by 166.66667 and rounded, so 30 becomes 5000.
        for (var trader : TraderData.getAll()) {
            for (var offer : trader.buys()) {
                if (offer.item().get() == item && offer.currency() == TraderData.Currency.RUB) {
                    bestPrice = Math.max(bestPrice, offer.priceRubles());
                } else if (offer.item().get() == item && offer.currency() == TraderData.Currency.USD) {
                    bestPrice = Math.max(bestPrice, Math.round(offer.priceRubles() * 166.66667f));
                }
            }
        }
        // If no trader buys the item, or every matching price is 0, the default applies.
        return bestPrice > 0 ? bestPrice : DEFAULT_REP_VALUE_RUBLES_PER_ITEM;
    }

    // ===== Getters =====
    public static List<BarterOffer> getAll() { ensureLoaded(); return List.copyOf(OFFERS.values()); }
    /**
     * Returns null for an unknown id.
     */
    public static BarterOffer get(String offerId) { ensureLoaded(); return OFFERS.get(offerId); }

    /**
     * Matches trader ids exactly and returns an unmodifiable copy in insertion order.
     */
    public static List<BarterOffer> getForTrader(String traderId) {
        ensureLoaded();
        List<BarterOffer> out = new ArrayList<>();
        for (BarterOffer o : OFFERS.values()) if (o.traderId().equals(traderId)) out.add(o);
        return List.copyOf(out);
    }

    /**
     * Each packet carries the entire offer list built by toJson, not individual changes.
     */
    public static void sendSnapshotTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SyncBarterConfigPacket(toJson()));
    }
    public static void broadcast() {
        PacketDistributor.sendToAllPlayers(new SyncBarterConfigPacket(toJson()));
    }
}
