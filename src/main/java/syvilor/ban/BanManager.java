/*
 * Keeps the server's ban list as a static map keyed by player UUID and mirrors it to a JSON file
 * of the form {"bans": {uuid: {name, reason, bannedBy, bannedAt}}}. Each public method first calls
 * ensureLoaded, so the file is read lazily on first use rather than at startup. ban and unban
 * change the map and then rewrite the whole file through save, which writes only after a load has
 * succeeded. ban also kicks the target with the text built by disconnectMessage.
 */
package syvilor.ban;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BanManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * bannedAt is epoch milliseconds, taken from System.currentTimeMillis when ban runs, and is
     * the key getBans sorts on.
     */
    public record BanEntry(UUID uuid, String name, String reason, String bannedBy, long bannedAt) {}

    /**
     * One entry per UUID: banning the same player again replaces the old reason, banner and time.
     */
    private static final Map<UUID, BanEntry> BANS = new HashMap<>();
    private static Path file;

    /**
     * Resolves the path once and caches it in file; if the loader's config-dir lookup throws, a
     * path relative to the working directory is used instead.
     */
    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/bans.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/bans.json");
            }
        }
        return file;
    }

    private static boolean loaded = false;

    private static void ensureLoaded() {
        if (loaded) return;
        // Set only once the file is read or found missing, so an unreadable file is retried on
        // next use and is not overwritten by save.
        try {
            if (Files.exists(file())) {
                String json = Files.readString(file());
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                JsonObject bans = root.has("bans") ? root.getAsJsonObject("bans") : new JsonObject();
                // Entries are parsed one at a time, so a key that is not a UUID, a missing field
                // or a wrong type drops only that entry while the rest still load.
                for (Map.Entry<String, JsonElement> entry : bans.entrySet()) {
                    try {
                        UUID uuid = UUID.fromString(entry.getKey());
                        JsonObject o = entry.getValue().getAsJsonObject();
                        BANS.put(uuid, new BanEntry(uuid,
                                o.get("name").getAsString(),
                                o.get("reason").getAsString(),
                                o.get("bannedBy").getAsString(),
                                o.get("bannedAt").getAsLong()));
                    } catch (Exception ignored) {}
                }
            }
            // A missing file also reaches here, leaving an empty map that counts as loaded.
            loaded = true;
        } catch (Exception e) {
            LOGGER.warn("[Ban] ไม่สามารถโหลดไฟล์ ban ได้: {}", e.getMessage());
        }
    }

    public static boolean isBanned(UUID uuid) {
        ensureLoaded();
        return BANS.containsKey(uuid);
    }

    public static BanEntry getBan(UUID uuid) {
        ensureLoaded();
        return BANS.get(uuid);
    }

    public static List<BanEntry> getBans() {
        ensureLoaded();
        List<BanEntry> list = new ArrayList<>(BANS.values());
        // Newest ban first: an entry with bannedAt 2000 comes before one with 1000.
        list.sort(Comparator.comparingLong(BanEntry::bannedAt).reversed());
        return list;
    }

    public static BanEntry ban(ServerPlayer target, String reason, String bannedBy) {
        ensureLoaded();
        // A null or blank reason becomes a fixed default text and any other is trimmed; bannedBy
        // is not trimmed, and null or blank becomes "-".
        String safeReason = (reason == null || reason.isBlank()) ? "ไม่มีเหตุผล" : reason.trim();
        String safeBy = (bannedBy == null || bannedBy.isBlank()) ? "-" : bannedBy;
        BanEntry e = new BanEntry(target.getUUID(), target.getGameProfile().getName(),
                safeReason, safeBy, System.currentTimeMillis());
        BANS.put(e.uuid(), e);
        // The map is updated and written before the kick, so the entry already exists when the
        // player is removed.
        save();
        target.connection.disconnect(disconnectMessage(e));
        return e;
    }

    /** What a banned player is shown when removed: at the ban, and on every later join. */
    public static Component disconnectMessage(BanEntry ban) {
        // §c, §7 and §f are Minecraft formatting codes for red, gray and white; reason and banner
        // each sit on their own line.
        return Component.literal("§cคุณถูกแบนจากเซิร์ฟเวอร์\n\n§7เหตุผล: §f" + ban.reason() + "\n§7แบนโดย: §f" + ban.bannedBy() + "\n§7ติดต่อแอดมินหากสงสัยว่าผิดพลาด");
    }

    public static void unban(UUID uuid) {
        ensureLoaded();
        // Removing a UUID that is not banned leaves the map unchanged but still rewrites the file.
        BANS.remove(uuid);
        save();
    }

    /**
     * Rewrites the whole file from the map each time. The loaded guard keeps a file that failed to
     * parse from being replaced by the little that is in memory.
     */
    private static void save() {
        if (!loaded) {
            LOGGER.warn("[Ban] bans file was not loaded; skipping save to keep existing bans");
            return;
        }
        try {
            JsonObject root = new JsonObject();
            JsonObject bans = new JsonObject();
            for (BanEntry e : BANS.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", e.name());
                o.addProperty("reason", e.reason());
                o.addProperty("bannedBy", e.bannedBy());
                o.addProperty("bannedAt", e.bannedAt());
                bans.add(e.uuid().toString(), o);
            }
            root.add("bans", bans);
            // Creates the config subfolder on the first save, when it does not yet exist.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            // Write errors are only logged; the in-memory change stays in effect regardless.
            LOGGER.warn("[Ban] บันทึกไฟล์ ban ไม่สำเร็จ: {}", e.getMessage());
        }
    }
}
