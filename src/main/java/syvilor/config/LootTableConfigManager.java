/*
 * Supplies a loot table, a list of LootEntry records, for each LootContainerType. Default tables
 * come from a JSON resource bundled on the classpath and are read on every side. Override tables
 * come from a JSON file in the config directory and are read only on a dedicated or integrated
 * server. Both are loaded once, on the first public call, and getTable prefers a type's override
 * table to its default. setTable and resetTable change the overrides and rewrite the file, while
 * the parse and toJson helpers convert between records, JSON arrays and pipe-separated strings.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.loot.LootContainerType;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LootTableConfigManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(LootTableConfigManager.class);
    private static final String DEFAULT_RESOURCE = "/assets/syvilor/loot/container_loot_tables.json";
    private static final String FILE_NAME = "syvilor/container_loot_tables.json";

    public enum EntryKind { ITEM, WEAPON, AMMO, RUBLES, USD, BSCOIN }

    public record LootEntry(EntryKind kind, String item, int countMin, int countMax, int chance) { }

    private static final Map<LootContainerType, List<LootEntry>> DEFAULTS = new EnumMap<>(LootContainerType.class);
    /**
     * An entry here replaces the default table for that type entirely; entries are never merged.
     */
    private static final Map<LootContainerType, List<LootEntry>> OVERRIDES = new EnumMap<>(LootContainerType.class);

    private static Path file;
    private static boolean loaded = false;
    /**
     * Set when the override file exists but reading or parsing it threw.
     */
    private static boolean overridesLoadFailed = false;

    private LootTableConfigManager() {}

    private static Path file() {
        if (file == null) {
            try { file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME); } catch (Exception e) { file = Path.of("config/" + FILE_NAME); }
        }
        return file;
    }

    public static void ensureLoaded() {
        // The flag is set first so the load runs only once, even when it fails. Container names
        // that are not enum constants are skipped with a warning. Because save writes only this
        // map, those names drop out of the file on the next save.
        if (loaded) return; loaded = true;
        loadDefaults();
        if (isServerSide()) {
            try {
                if (Files.exists(file())) {
                    JsonElement el = JsonParser.parseString(Files.readString(file()));
                    if (el.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
                            LootContainerType t = parseContainer(e.getKey());
                            if (t == null) { LOGGER.warn("[LootTableConfig] ข้าม container ที่ไม่รู้จักในไฟล์: {}", e.getKey()); continue; }
                            OVERRIDES.put(t, parseEntries(e.getValue()));
                        }
                    }
                }
            } catch (Exception e) { overridesLoadFailed = true; LOGGER.warn("[LootTableConfig] โหลดไฟล์ {} ไม่สำเร็จ: {}", FILE_NAME, e.getMessage()); }
        }
    }

    private static void loadDefaults() {
        // A missing resource or a parse error leaves DEFAULTS without the affected types, and
        // getTable then returns an empty list for any of them that has no override.
        try (InputStream in = LootTableConfigManager.class.getResourceAsStream(DEFAULT_RESOURCE)) {
            if (in == null) { LOGGER.warn("[LootTableConfig] ไม่พบ resource default: {}", DEFAULT_RESOURCE); return; }
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                LootContainerType t = parseContainer(e.getKey());
                if (t == null) { LOGGER.warn("[LootTableConfig] ข้าม container ที่ไม่รู้จักใน resource: {}", e.getKey()); continue; }
                DEFAULTS.put(t, parseEntries(e.getValue()));
            }
        } catch (Exception e) { LOGGER.warn("[LootTableConfig] อ่าน default tables ไม่สำเร็จ: {}", e.getMessage()); }
    }

    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) { return false; }
    }

    private static LootContainerType parseContainer(String name) {
        try { return LootContainerType.valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }

    public static List<LootEntry> parseEntries(JsonElement el) {
        List<LootEntry> out = new ArrayList<>();
        if (el == null || !el.isJsonArray()) return out;
        for (JsonElement item : el.getAsJsonArray()) {
            if (!item.isJsonObject()) continue;
            JsonObject o = item.getAsJsonObject();
            // Entries with no kind or an unknown kind are skipped; matching ignores case, so
            // "ammo" becomes AMMO.
            EntryKind kind; try { kind = EntryKind.valueOf(o.get("kind").getAsString().toUpperCase(Locale.ROOT)); } catch (Exception e) { continue; }
            String itemId = o.has("item") ? o.get("item").getAsString() : "";
            int min = o.has("countMin") ? o.get("countMin").getAsInt() : 1;
            int max = o.has("countMax") ? o.get("countMax").getAsInt() : min;
            int chance = o.has("chance") ? o.get("chance").getAsInt() : 10;
            // Example: {"kind":"ammo","countMin":5,"countMax":2} gives AMMO with item "", counts
            // 5..5 and chance 10. A count or chance that is not a number makes getAsInt throw, and
            // since nothing here catches it, it reaches the caller.
            if (max < min) max = min;
            out.add(new LootEntry(kind, itemId, min, max, chance));
        }
        return out;
    }

    /** Parses entries of the form {@code KIND|item|countMin|countMax|chance}, clamping counts and chance. */
    public static List<LootEntry> parseSerialized(List<String> serialized) {
        List<LootEntry> out = new ArrayList<>();
        if (serialized == null) return out;
        for (String s : serialized) {
            if (s == null || s.isBlank()) continue;
            // String.split drops trailing empty fields, so "ITEM|x|1|2|" yields four parts and is
            // skipped.
            String[] parts = s.split("\\|");
            if (parts.length != 5) continue;
            try {
                // Unlike in parseEntries, the kind must match the enum name exactly, apart from
                // surrounding spaces.
                EntryKind kind = EntryKind.valueOf(parts[0].trim());
                int min = Math.max(1, Math.min(999, Integer.parseInt(parts[2].trim())));
                int max = Math.max(1, Math.min(999, Integer.parseInt(parts[3].trim())));
                if (max < min) max = min;
                // Example: "WEAPON|x|0|1500|250" gives counts 1..999 and chance 100; a non-numeric
                // field throws, and the entry is logged and skipped.
                int chance = Math.max(1, Math.min(100, Integer.parseInt(parts[4].trim())));
                out.add(new LootEntry(kind, parts[1].trim(), min, max, chance));
            } catch (Exception e) { LOGGER.warn("[LootTableConfig] ข้าม entry ผิดรูปแบบ: {}", s); }
        }
        return out;
    }

    public static JsonArray toJson(List<LootEntry> entries) {
        JsonArray arr = new JsonArray();
        for (LootEntry e : entries) {
            JsonObject o = new JsonObject();
            // Writes every field, with the kind as its enum name, so the output reads back through
            // parseEntries unchanged.
            o.addProperty("kind", e.kind().name());
            o.addProperty("item", e.item());
            o.addProperty("countMin", e.countMin());
            o.addProperty("countMax", e.countMax());
            o.addProperty("chance", e.chance());
            arr.add(o);
        }
        return arr;
    }


    public static List<LootEntry> getTable(LootContainerType type) {
        ensureLoaded();
        List<LootEntry> o = OVERRIDES.get(type);
        if (o != null) return o;
        List<LootEntry> d = DEFAULTS.get(type);
        // A type with neither table gets an empty immutable list.
        return d != null ? d : List.of();
    }

    public static List<LootEntry> getDefault(LootContainerType type) {
        ensureLoaded();
        List<LootEntry> d = DEFAULTS.get(type);
        return d != null ? d : List.of();
    }

    public static boolean isOverridden(LootContainerType type) {
        ensureLoaded(); return OVERRIDES.containsKey(type);
    }

    public static boolean setTable(LootContainerType type, List<LootEntry> entries) {
        ensureLoaded();
        // An empty or null list is rejected; resetTable is the way to fall back to the default.
        if (entries == null || entries.isEmpty()) return false;
        // Stores a copy, so later changes to the caller's list do not affect the table;
        // List.copyOf also throws on null elements.
        OVERRIDES.put(type, List.copyOf(entries));
        save();
        return true;
    }

    public static boolean resetTable(LootContainerType type) {
        ensureLoaded();
        // Saves only when an override existed; afterwards getTable falls back to the default.
        if (OVERRIDES.remove(type) != null) { save(); return true; }
        return false;
    }

    private static void save() {
        // Without a server, changes are kept in memory only.
        if (!isServerSide()) { return; }
        // If the existing file could not be read, it is kept as is and changes stay in memory only.
        if (overridesLoadFailed) { LOGGER.warn("[LootTableConfig] {} was not loaded; keeping it unchanged", FILE_NAME); return; }
        try {
            Files.createDirectories(file().getParent());
            JsonObject root = new JsonObject();
            for (Map.Entry<LootContainerType, List<LootEntry>> e : OVERRIDES.entrySet()) root.add(e.getKey().name(), toJson(e.getValue()));
            // Replaces the whole file with the current overrides, keyed by enum name so that
            // parseContainer can read them back.
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) { LOGGER.warn("[LootTableConfig] บันทึกไฟล์ {} ไม่สำเร็จ: {}", FILE_NAME, e.getMessage()); }
    }

}
