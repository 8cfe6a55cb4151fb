/*
 * Holds a global loot chance multiplier and one multiplier per LootContainerType, each kept within
 * 0..5, and turns a base chance into an effective one. Values are stored as string keys and values
 * in a JSON file under the config directory. The file is read lazily on the first call that needs
 * it, and only on a dedicated or integrated server. Each key is also exposed as a MatchConfig
 * option whose setter goes through applyOption, which validates and applies the value and then
 * rewrites the whole file.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.loot.LootContainerType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LootContainerConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LootContainerConfigManager.class);
    private static final String FILE_NAME = "syvilor/loot_container_overrides.json";

    private static final double MIN = 0.0, MAX = 5.0;

    private static volatile double globalMultiplier = 1.0;
    private static final Map<LootContainerType, Double> CONTAINER_MULTIPLIERS = new EnumMap<>(LootContainerType.class);
    /**
     * Holds the raw text that will be written back. On load, every file entry is put here before
     * it is applied, so keys that applyLoaded rejects are still kept and saved.
     */
    private static final Map<String, String> OVERRIDES = new ConcurrentHashMap<>();

    private static Path file;
    private static boolean loaded = false;

    private LootContainerConfigManager() {}

    private static Path file() {
        if (file == null) {
            // Falls back to a path relative to the working directory when the loader's config
            // directory cannot be obtained.
            try { file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME); } catch (Exception e) { file = Path.of("config/" + FILE_NAME); }
        }
        return file;
    }

    private static void ensureLoaded() {
        // The flag is set before reading, so a failed read, or a first call on the client side, is
        // never retried and leaves every multiplier at 1.0. A value that is not a JSON primitive
        // makes getAsString throw, which stops the loop with earlier entries already applied.
        if (loaded) return; loaded = true;
        if (!isServerSide()) return;
        try {
            if (Files.exists(file())) {
                JsonElement el = JsonParser.parseString(Files.readString(file()));
                if (el.isJsonObject()) for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) { String v = e.getValue().getAsString(); OVERRIDES.put(e.getKey(), v); applyLoaded(e.getKey(), v); }
            }
        } catch (Exception e) { LOGGER.warn("[LootContainerConfig] ไม่สามารถโหลดไฟล์ {} ได้: {}", FILE_NAME, e.getMessage()); }
    }

    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            Minecraft mc = Minecraft.getInstance();
            // On a client, only a running integrated server counts; any failure in reaching the
            // client instance counts as not server side.
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) { return false; }
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            JsonObject root = new JsonObject();
            for (Map.Entry<String, String> e : OVERRIDES.entrySet()) root.addProperty(e.getKey(), e.getValue());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) { LOGGER.warn("[LootContainerConfig] บันทึกไฟล์ {} ไม่สำเร็จ: {}", FILE_NAME, e.getMessage()); }
    }


    public static double effectiveMultiplier(LootContainerType type) {
        ensureLoaded();
        double perType = CONTAINER_MULTIPLIERS.getOrDefault(type, 1.0);
        // Example: a global value of 2.0 times a type value of 3.0 gives 6.0, which is clamped to
        // 5.0; a type with no entry uses 1.0.
        return clamp(globalMultiplier * perType, MIN, MAX);
    }

    public static int effectiveChance(LootContainerType type, int baseChance) {
        if (baseChance <= 0) return 0;
        // A non-positive base gives 0; otherwise the result stays within 1..100. Example: base 30
        // at 0.5 gives 15, and at 5.0 gives 150, capped to 100. Base 1 at 0.1 rounds to 0 and is
        // raised to 1.
        return (int) Math.max(1, Math.min(100, Math.round(baseChance * effectiveMultiplier(type))));
    }


    private static final List<MatchConfig.ConfigOption> OPTIONS = buildOptions();

    private static List<MatchConfig.ConfigOption> buildOptions() {
        List<MatchConfig.ConfigOption> opts = new ArrayList<>();
        opts.add(opt("global.chanceMultiplier"));
        // Builds one option for the global key plus one per enum constant, in declaration order,
        // as an immutable list.
        for (LootContainerType t : LootContainerType.values()) opts.add(opt("container." + t.name() + ".chanceMultiplier"));
        return List.copyOf(opts);
    }

    private static MatchConfig.ConfigOption opt(String key) {
        return new MatchConfig.ConfigOption(key, "loot", true, MIN, MAX, () -> getValue(key),
                v -> { if (!applyOption(key, v)) LOGGER.warn("[LootContainerConfig] ตั้งค่า {} ล้มเหลว: {}", key, v); });
    }

    public static List<MatchConfig.ConfigOption> getOptions() { return OPTIONS; }

    private static String getValue(String key) {
        ensureLoaded();
        if (key.equals("global.chanceMultiplier")) return String.valueOf(globalMultiplier);
        LootContainerType t = typeFor(key); if (t == null) return "";
        return String.valueOf(CONTAINER_MULTIPLIERS.getOrDefault(t, 1.0));
    }

    private static LootContainerType typeFor(String key) {
        if (key.startsWith("container.") && key.endsWith(".chanceMultiplier")) {
            String name = key.substring("container.".length(), key.length() - ".chanceMultiplier".length());
            try { return LootContainerType.valueOf(name); } catch (IllegalArgumentException e) { return null; }
        }
        return null;
    }

    public static boolean applyOption(String key, String value) {
        ensureLoaded();
        double v;
        // Example: "7.5" becomes 5.0 and is stored as "5.0"; text that is not a number returns
        // false and changes nothing.
        try { v = clamp(Double.parseDouble(value.trim()), MIN, MAX); } catch (NumberFormatException e) { return false; }
        // The file is rewritten only after the key is accepted, so keys for unknown types are
        // neither stored nor saved through this path.
        if (!applyLoaded(key, String.valueOf(v))) return false;
        OVERRIDES.put(key, String.valueOf(v));
        save();
        return true;
    }

    private static boolean applyLoaded(String key, String value) {
        double v;
        // Clamps again because values read from the file may lie outside 0..5.
        try { v = clamp(Double.parseDouble(value.trim()), MIN, MAX); } catch (NumberFormatException e) { return false; }
        if (key.equals("global.chanceMultiplier")) { globalMultiplier = v; return true; }
        LootContainerType t = typeFor(key); if (t == null) return false;
        CONTAINER_MULTIPLIERS.put(t, v);
        return true;
    }

    private static double clamp(double v, double min, double max) { return Math.max(min, Math.min(max, v)); }
}
