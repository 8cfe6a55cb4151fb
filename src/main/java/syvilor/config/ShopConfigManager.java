/*
 * Holds per-product shop prices and enabled flags, starting from a built-in catalog and overlaid
 * with an overrides file when running on a dedicated or integrated server. Option keys have the
 * form product.enabled or product.priceBs. productForKey maps them to a catalog entry, and
 * applyLoaded parses and clamps the value into PRICES or ENABLED. Accepted overrides are also kept
 * as strings in OVERRIDES, which is all that save writes.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Server-side editable overrides for the shop catalog. */
public final class ShopConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ShopConfigManager.class);
    private static final String FILE_NAME = "syvilor/shop_overrides.json";

    /**
     * product() gives every entry enabled = true, so the defaults differ only in price.
     */
    private record ProductDefault(String key, int priceBs, boolean enabled) {}

    private static final List<ProductDefault> DEFAULTS = List.of(
        product("left_behind_edition", 0),
        product("prepare_for_extraction_edition", 0),
        product("edge_of_darkness_edition", 0),
        product("stash_bundle_80_80", 10500),
        product("stash_bundle_60_80", 8100),
        product("stash_bundle_40_80", 5550),
        product("stash_bundle_20_80", 2850),
        product("stash_expansion_x4", 600),
        product("stash_expansion_x2", 300),
        product("bs_coins_500", 500),
        product("bs_coins_1100", 1100),
        product("bs_coins_2300", 2300),
        product("bs_coins_4000", 4000),
        product("bs_coins_6000", 6000),
        product("bs_coins_12500", 12500),
        product("founders_patch", 500));

    /**
     * PRICES and ENABLED are keyed by product key and hold effective values; OVERRIDES is keyed by
     * option key and holds the normalized strings that get persisted.
     */
    private static final Map<String, Integer> PRICES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> ENABLED = new ConcurrentHashMap<>();
    private static final Map<String, String> OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Must stay declared after DEFAULTS: buildOptions iterates DEFAULTS during static
     * initialization and would otherwise find it still null.
     */
    private static final List<MatchConfig.ConfigOption> OPTIONS = buildOptions();
    private static Path file;
    private static boolean loaded = false;

    private ShopConfigManager() {}

    private static ProductDefault product(String key, int priceBs) { return new ProductDefault(key, priceBs, true); }

    private static Path file() {
        if (file == null) {
            try { file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME); }
            catch (Exception e) { file = Path.of("config/" + FILE_NAME); }
        }
        return file;
    }

    /**
     * Refills every catalog default before reading the file, so file values overwrite them and
     * products absent from the file keep their default.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        for (ProductDefault d : DEFAULTS) {
            PRICES.put(d.key(), d.priceBs());
            ENABLED.put(d.key(), d.enabled());
        }
        // Clients that are not hosting keep the defaults. The flag is set only past this check, so
        // a client that later hosts a world still reads the file.
        if (!isServerSide()) return;
        loaded = true;
        try {
            if (Files.exists(file())) {
                JsonElement el = JsonParser.parseString(Files.readString(file()));
                if (el.isJsonObject()) {
                    // An entry is applied only if its key names a catalog product with a known
                    // suffix and its value parses as an integer. Rejected entries stay out of
                    // OVERRIDES and are not written by the next save. A value Gson cannot read as
                    // a string ends the loop through the outer catch, keeping the entries applied
                    // so far.
                    for (var e : el.getAsJsonObject().entrySet()) {
                        if (applyLoaded(e.getKey(), e.getValue().getAsString())) {
                            OVERRIDES.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ShopConfig] Cannot load {}: {}", FILE_NAME, e.getMessage());
        }
    }

    /**
     * Any throwable while reaching the client instance counts as not hosting, so the defaults stay
     * in effect.
     */
    private static boolean isServerSide() {
        // Dedicated servers always read overrides from disk.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        // On a client, only when hosting an integrated server.
        try { Minecraft mc = Minecraft.getInstance(); return mc != null && mc.hasSingleplayerServer(); }
        catch (Throwable t) { return false; }
    }

    /**
     * Only overridden options are written, so untouched products keep following the built-in
     * defaults.
     */
    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            JsonObject root = new JsonObject();
            for (var e : OVERRIDES.entrySet()) root.addProperty(e.getKey(), e.getValue());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[ShopConfig] Cannot save {}: {}", FILE_NAME, e.getMessage());
        }
    }

    /**
     * Catalog keys are always present after ensureLoaded, so fallback matters only for unknown
     * keys; the result is floored at zero, e.g. fallback -5 gives 0.
     */
    public static int priceBs(String key, int fallback) {
        ensureLoaded();
        return Math.max(0, PRICES.getOrDefault(key, fallback));
    }

    public static boolean enabled(String key, boolean fallback) {
        ensureLoaded();
        return ENABLED.getOrDefault(key, fallback);
    }

    public static List<MatchConfig.ConfigOption> getOptions() { return OPTIONS; }

    /**
     * On a server, the value stored is the normalized one read back through getValue rather than
     * the raw input, e.g. price 2500000 is saved as 1000000 and enabled 7 as 1; invalid input
     * changes nothing.
     */
    public static boolean applyOption(String key, String value) {
        ensureLoaded();
        if (!applyLoaded(key, value)) return false;
        OVERRIDES.put(key, getValue(key));
        save();
        return true;
    }

    private static List<MatchConfig.ConfigOption> buildOptions() {
        List<MatchConfig.ConfigOption> opts = new ArrayList<>();
        for (ProductDefault d : DEFAULTS) {
            // Each product gets an enabled row and a price row whose setters route through
            // applyOption and only log rejected input.
            opts.add(new MatchConfig.ConfigOption(d.key() + ".enabled", "shop", false, 0, 1,
                () -> getValue(d.key() + ".enabled"), v -> {
                    if (!applyOption(d.key() + ".enabled", v)) LOGGER.warn("[ShopConfig] Invalid enabled {}", d.key());
                }));
            opts.add(new MatchConfig.ConfigOption(d.key() + ".priceBs", "shop", false, 0, 1_000_000,
                () -> getValue(d.key() + ".priceBs"), v -> {
                    if (!applyOption(d.key() + ".priceBs", v)) LOGGER.warn("[ShopConfig] Invalid price {}", d.key());
                }));
        }
        return List.copyOf(opts);
    }

    private static String getValue(String key) {
        ensureLoaded();
        ProductDefault product = productForKey(key);
        if (product == null) return "";
        // Enabled is rendered as 1 or 0, matching what applyLoaded accepts; unknown keys give an
        // empty string.
        if (key.endsWith(".enabled")) return ENABLED.getOrDefault(product.key(), product.enabled()) ? "1" : "0";
        return String.valueOf(PRICES.getOrDefault(product.key(), product.priceBs()));
    }

    private static boolean applyLoaded(String key, String value) {
        ProductDefault product = productForKey(key);
        if (product == null) return false;
        try {
            // Input is trimmed and must be a plain integer; for enabled, any nonzero value means
            // true.
            int parsed = Integer.parseInt(value.trim());
            if (key.endsWith(".enabled")) {
                ENABLED.put(product.key(), parsed != 0);
                return true;
            }
            if (!key.endsWith(".priceBs")) return false;
            // Prices are clamped to 0..1,000,000, e.g. -20 is stored as 0.
            PRICES.put(product.key(), Math.max(0, Math.min(1_000_000, parsed)));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Strips the .enabled or .priceBs suffix and looks the rest up in DEFAULTS, e.g.
     * bs_coins_500.priceBs maps to the bs_coins_500 entry; other suffixes or unknown products give
     * null.
     */
    private static ProductDefault productForKey(String optionKey) {
        String productKey;
        if (optionKey.endsWith(".enabled")) productKey = optionKey.substring(0, optionKey.length() - ".enabled".length());
        else if (optionKey.endsWith(".priceBs")) productKey = optionKey.substring(0, optionKey.length() - ".priceBs".length());
        else return null;
        for (ProductDefault d : DEFAULTS) if (d.key().equals(productKey)) return d;
        return null;
    }
}
