/*
 * Keeps a server-wide leaderboard as saved data on the overworld. record copies a player's
 * reputation counters into an Entry and their full reputation NBT into a second map, both keyed by
 * UUID, then marks the data dirty. ranked sorts a copy of the rows by one metric. load and save
 * turn both maps into and out of a single "entries" list of compound rows. A profile is only ever
 * stored together with its row.
 */
package syvilor.leaderboard;

import syvilor.attachments.ModAttachments;
import syvilor.reputation.ReputationData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persisted copy of every player's rank, kept on the overworld's data storage.
 *
 * <p>Entries are recorded from the player's reputation data, so the table only
 * knows about players that have been recorded at least once.
 */
public class LeaderboardData extends SavedData {
    private static final String FILE_ID = "syvilor_leaderboard";
    /**
     * Caps only what ranked returns; the entries map itself grows with every player ever recorded.
     */
    public static final int MAX_ROWS = 100;

    /** One leaderboard row. */
    public record Entry(UUID uuid, String name, int level, int totalXp,
                        int kills, int killsPmc, int killsScav,
                        int raids, int survived, int deaths, int playTimeSeconds,
                        long lastSeen) {
        /**
         * With no deaths the raw kill count is used, e.g. 7 kills and 0 deaths gives 7.0, while 7
         * kills and 2 deaths gives 3.5.
         */
        public float killDeath() { return deaths <= 0 ? kills : (float) kills / deaths; }
        /**
         * No raids yields 0; 3 survived of 4 raids gives 0.75.
         */
        public float survivalRate() { return raids <= 0 ? 0f : (float) survived / raids; }
    }

    /**
     * Keyed by UUID, so recording a player again replaces their old row instead of adding a
     * duplicate.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /** Last-recorded reputation NBT per player. */
    private final Map<UUID, CompoundTag> profiles = new HashMap<>();

    public static LeaderboardData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("Overworld missing - cannot load the leaderboard");
        }
        // The data storage reads FILE_ID through load when saved data exists, otherwise creates an
        // empty instance, and hands back the instance it holds on later calls.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(LeaderboardData::new, LeaderboardData::load),
                FILE_ID);
    }

    /** Snapshots a player's reputation into the table. */
    public static void record(ServerPlayer player) {
        // Returns without touching any existing row when there is no server or no reputation
        // attachment.
        if (player.getServer() == null) return;
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;

        LeaderboardData data = get(player.getServer());
        // lastSeen is the wall-clock time in milliseconds at the moment of recording.
        data.entries.put(player.getUUID(), new Entry(
                player.getUUID(),
                player.getGameProfile().getName(),
                rep.getLevel(),
                rep.getXp(),
                rep.getKillsCount(),
                (int) rep.stat("kills_pmc"),
                (int) rep.stat("kills_scav"),
                rep.getRaidCount(),
                rep.getRaidSurvivedCount(),
                deathsOf(rep),
                rep.getPlayTimeSeconds(),
                System.currentTimeMillis()));
        // Keeps the whole reputation tag so profileOf can return more than the summary columns.
        data.profiles.put(player.getUUID(), rep.saveNBT());
        // Without marking dirty, the storage has no reason to write this change, and it could be
        // lost on restart.
        data.setDirty();
    }

    /** Deaths carry no dedicated counter: entered raids minus everything else. */
    private static int deathsOf(ReputationData rep) {
        // Example: 10 raids, 4 survived, 2 left and 1 run-through gives 3 deaths; if the other
        // counts exceed the raids, the result clamps to 0.
        return Math.max(0, rep.getRaidCount()
                - rep.getRaidSurvivedCount() - rep.getRaidLeftCount()
                - (int) rep.stat("run_throughs"));
    }

    /** Rows ordered by {@code metric}, best first, capped at {@link #MAX_ROWS}. */
    public List<Entry> ranked(LeaderboardMetric metric) {
        List<Entry> rows = new ArrayList<>(entries.values());
        rows.sort(comparatorFor(metric));
        // Copies the sublist so the caller gets an independent list rather than a view of the full
        // sorted one.
        return rows.size() > MAX_ROWS ? new ArrayList<>(rows.subList(0, MAX_ROWS)) : rows;
    }

    private static Comparator<Entry> comparatorFor(LeaderboardMetric metric) {
        Comparator<Entry> byMetric = switch (metric) {
            // LEVEL ranks by total XP, not by the level field, so players on the same level still
            // order by progress.
            case LEVEL -> Comparator.comparingInt(Entry::totalXp);
            case KILLS -> Comparator.comparingInt(Entry::kills);
            case KILLS_PMC -> Comparator.comparingInt(Entry::killsPmc);
            case KILLS_SCAV -> Comparator.comparingInt(Entry::killsScav);
            // Ratios only rank players with at least 5 raids; the rest sort last.
            case KD -> Comparator.comparingDouble(e -> e.raids() < 5 ? -1 : e.killDeath());
            case RAIDS -> Comparator.comparingInt(Entry::raids);
            case SURVIVAL -> Comparator.comparingDouble(e -> e.raids() < 5 ? -1 : e.survivalRate());
            case PLAYTIME -> Comparator.comparingInt(Entry::playTimeSeconds);
        };
        // Reversing puts the highest value first; ties then fall back to name in ascending order,
        // which is not reversed, so two players with 50 kills list alphabetically.
        return byMetric.reversed().thenComparing(Entry::name);
    }

    public int size() { return entries.size(); }

    /** The stored reputation NBT for a player, or {@code null} if unknown. */
    public CompoundTag profileOf(UUID uuid) {
        return profiles.get(uuid);
    }

    public String nameOf(UUID uuid) {
        Entry entry = entries.get(uuid);
        // An unknown player yields an empty string rather than null.
        return entry == null ? "" : entry.name();
    }

    // --- Persistence -------------------------------------------------------

    public static LeaderboardData load(CompoundTag tag, HolderLookup.Provider provider) {
        LeaderboardData data = new LeaderboardData();
        // A missing or wrongly typed "entries" key gives an empty list, so loading yields an empty
        // leaderboard instead of failing.
        ListTag list = tag.getList("entries", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompound(i);
            UUID uuid = row.getUUID("uuid");
            data.entries.put(uuid, new Entry(uuid,
                    row.getString("name"),
                    row.getInt("level"), row.getInt("totalXp"),
                    row.getInt("kills"), row.getInt("killsPmc"),
                    row.getInt("killsScav"),
                    row.getInt("raids"), row.getInt("survived"),
                    row.getInt("deaths"), row.getInt("playTime"),
                    row.getLong("lastSeen")));
            // The profile is optional per row; a row without one loads with no stored profile.
            if (row.contains("profile")) {
                data.profiles.put(uuid, row.getCompound("profile"));
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag row = new CompoundTag();
            row.putUUID("uuid", entry.uuid());
            row.putString("name", entry.name());
            row.putInt("level", entry.level());
            row.putInt("totalXp", entry.totalXp());
            row.putInt("kills", entry.kills());
            row.putInt("killsPmc", entry.killsPmc());
            row.putInt("killsScav", entry.killsScav());
            row.putInt("raids", entry.raids());
            row.putInt("survived", entry.survived());
            row.putInt("deaths", entry.deaths());
            row.putInt("playTime", entry.playTimeSeconds());
            row.putLong("lastSeen", entry.lastSeen());
            CompoundTag profile = profiles.get(entry.uuid());
            // Written under the same "profile" key that load checks for.
            if (profile != null) row.put("profile", profile);
            list.add(row);
        }
        tag.put("entries", list);
        return tag;
    }
}
