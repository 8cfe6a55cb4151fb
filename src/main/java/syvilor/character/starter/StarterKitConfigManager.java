/*
 * Keeps one optional kit per faction in a static map and mirrors it to a JSON file and to clients.
 * On the server the map is filled lazily from the file on first use. Every edit method parses the
 * faction, puts a new immutable Kit into the map, then rewrites the whole file. Clients never read
 * the file; loadFromJson fills their map from the JSON that sendSnapshotTo and broadcast send.
 */
package syvilor.character.starter;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.character.CharacterSide;
import syvilor.network.starter.SyncStarterKitConfigPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Admin-editable starter kits per faction, saved in {@code config/syvilor/starter_kits.json}:
 *
 * <pre>{
 *   "BEAR": { "money": 500000, "items": [ { itemId, count } ] },
 *   "USEC": { ... }
 * }</pre>
 *
 * A faction with an entry here gets exactly that kit (roubles plus stash items) instead of the
 * built-in one; a faction without an entry keeps the built-in kit. The first edit of a faction
 * starts from an empty kit. The server is the single writer; clients mirror the synced JSON.
 */
public final class StarterKitConfigManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * An item id as text plus a count; counts that are parsed or added are always at least 1.
     */
    public record KitItem(String itemId, int count) {}

    /**
     * The items list is always an immutable copy, so an edit builds a new Kit instead of changing
     * this one, and a Kit returned by get never changes.
     */
    public record Kit(int money, List<KitItem> items) {}

    /**
     * A side missing from this map means the built-in kit applies.
     */
    private static final Map<CharacterSide, Kit> KITS = new EnumMap<>(CharacterSide.class);

    private static Path file;
    /**
     * Only ever set on the server side, so a client's map holds whatever the last sync left in it.
     */
    private static boolean loaded = false;

    private StarterKitConfigManager() {}

    private static Path file() {
        // Resolved once. The relative path is a fallback for when FMLPaths cannot be queried.
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/starter_kits.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/starter_kits.json");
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
            // A missing file passes null, which leaves every faction on the built-in kit.
            loadFromJson(Files.exists(file()) ? Files.readString(file()) : null);
        } catch (Exception e) {
            LOGGER.warn("[StarterKitConfig] ไม่สามารถโหลดไฟล์ starter_kits ได้: {}", e.getMessage());
        }
    }

    private static boolean isServerSide() {
        // A dedicated server answers here, before any client class is touched.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            var mc = Minecraft.getInstance();
            // On a client this is true only while an integrated server is running, as in single
            // player.
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * On failure only a warning is logged; kits already changed in memory stay changed.
     */
    private static void save() {
        try {
            // Rewrites the whole file from the current map, creating the syvilor folder if it is
            // missing.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[StarterKitConfig] บันทึกไฟล์ starter_kits ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    public static String toJson() {
        // On the server this loads the file first; on a client it serializes whatever the last
        // sync left.
        ensureLoaded();
        JsonObject root = new JsonObject();
        for (var e : KITS.entrySet()) {
            JsonObject kit = new JsonObject();
            kit.addProperty("money", e.getValue().money());
            JsonArray items = new JsonArray();
            for (KitItem item : e.getValue().items()) {
                JsonObject io = new JsonObject();
                io.addProperty("itemId", item.itemId());
                io.addProperty("count", item.count());
                items.add(io);
            }
            kit.add("items", items);
            // Keys are enum names such as BEAR, which parseSide reads back.
            root.add(e.getKey().name(), kit);
        }
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    /** Replaces every kit with the ones in {@code json} (server: the file; client: the sync). */
    public static void loadFromJson(String json) {
        // Cleared first; a malformed kit entry is skipped and the kits after it are still read.
        KITS.clear();
        // Null or blank input, as from a missing file, leaves the map empty.
        if (json == null || json.isBlank()) return;
        try {
            // A root that is not a JSON object throws here and is caught below, leaving no kits at
            // all.
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            for (var e : root.entrySet()) {
                // Case and surrounding spaces are ignored, so " bear " reads as BEAR.
                CharacterSide side = parseSide(e.getKey());
                // Keys that name no faction are skipped.
                if (side == null) continue;
                try {
                    // A failure inside one entry, such as an item without itemId, skips that whole
                    // kit but keeps the others.
                    JsonObject o = e.getValue().getAsJsonObject();
                    List<KitItem> items = new ArrayList<>();
                    if (o.has("items")) {
                        for (JsonElement ie : o.getAsJsonArray("items")) {
                            JsonObject io = ie.getAsJsonObject();
                            // A count of 0 or below becomes 1; for example, -5 reads as 1.
                            items.add(new KitItem(io.get("itemId").getAsString(),
                                    Math.max(1, io.get("count").getAsInt())));
                        }
                    }
                    // A missing money value reads as 0, and a negative value is raised to 0.
                    int money = o.has("money") ? Math.max(0, o.get("money").getAsInt()) : 0;
                    KITS.put(side, new Kit(money, List.copyOf(items)));
                } catch (Exception ex) {
                    LOGGER.warn("[StarterKitConfig] parse JSON ไม่สำเร็จ: {}", ex.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[StarterKitConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    /** The configured kit for {@code side}, or null when the built-in kit applies. */
    public static Kit get(CharacterSide side) {
        ensureLoaded();
        return KITS.get(side);
    }

    // ====================================================================
    // Editing (server writes the file; both sides change memory)
    // ====================================================================

    public static boolean setMoney(String faction, int money) {
        ensureLoaded();
        CharacterSide side = parseSide(faction);
        if (side == null || money < 0) return false;
        // An absent faction starts from an empty kit, so even setting money to 0 creates an entry
        // that replaces the built-in kit.
        Kit kit = KITS.getOrDefault(side, new Kit(0, List.of()));
        KITS.put(side, new Kit(money, kit.items()));
        save();
        return true;
    }

    /** Adds {@code count} of an item; an item already in the kit has its count raised. */
    public static boolean addItem(String faction, String itemId, int count) {
        ensureLoaded();
        CharacterSide side = parseSide(faction);
        // Rejects an unknown faction, a count below 1, and any id that does not name a registered
        // item.
        if (side == null || count < 1 || !isValidItem(itemId)) return false;
        Kit kit = KITS.getOrDefault(side, new Kit(0, List.of()));
        List<KitItem> items = new ArrayList<>();
        boolean merged = false;
        for (KitItem item : kit.items()) {
            // Only the first entry with this id is merged: 30 in the kit plus 20 gives one entry
            // of 50 in the same position.
            if (!merged && item.itemId().equals(itemId)) {
                items.add(new KitItem(itemId, item.count() + count));
                merged = true;
            } else {
                items.add(item);
            }
        }
        // A new item goes at the end, so the list keeps its insertion order.
        if (!merged) items.add(new KitItem(itemId, count));
        KITS.put(side, new Kit(kit.money(), List.copyOf(items)));
        save();
        return true;
    }

    public static boolean removeItem(String faction, String itemId) {
        ensureLoaded();
        CharacterSide side = parseSide(faction);
        Kit kit = side == null ? null : KITS.get(side);
        // Removing from a faction that has no entry fails and creates no entry.
        if (kit == null || itemId == null) return false;
        List<KitItem> items = new ArrayList<>(kit.items());
        // Drops every entry with this id; when none matched it returns false and the file is not
        // rewritten.
        if (!items.removeIf(item -> item.itemId().equals(itemId))) return false;
        KITS.put(side, new Kit(kit.money(), List.copyOf(items)));
        save();
        return true;
    }

    /** Drops the faction's entry, so it gets the built-in kit again. */
    public static boolean reset(String faction) {
        ensureLoaded();
        CharacterSide side = parseSide(faction);
        // Returns false when the faction was already on the built-in kit; the file is rewritten
        // only when an entry was removed.
        if (side == null || KITS.remove(side) == null) return false;
        save();
        return true;
    }

    private static CharacterSide parseSide(String faction) {
        if (faction == null) return null;
        try {
            // Matches an enum constant name after trimming and upper-casing the input.
            return CharacterSide.valueOf(faction.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isValidItem(String itemId) {
        ResourceLocation id = itemId == null ? null : ResourceLocation.tryParse(itemId);
        if (id == null) return false;
        // The item registry returns air for an unknown id, so air counts as not found.
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null && item != Items.AIR;
    }

    /**
     * toJson loads the file first if needed, so the snapshot is never taken before loading.
     */
    public static void sendSnapshotTo(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new SyncStarterKitConfigPacket(toJson()));
    }

    public static void broadcast() {
        // Sends the same snapshot to every connected player.
        PacketDistributor.sendToAllPlayers(new SyncStarterKitConfigPacket(toJson()));
    }
}
