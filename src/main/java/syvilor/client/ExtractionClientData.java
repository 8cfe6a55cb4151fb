package syvilor.client;

import syvilor.network.quest.SyncQuestsPayload;
import syvilor.raid.RaidKillEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Static store for raid, death, results and career values; nothing here resets by itself between
 * raids.
 */
public class ExtractionClientData {
    /**
     * The reference is final, so updates must clear and refill this list rather than replace it.
     */
    public static final List<String> EXTRACTIONS = new ArrayList<>();

    /** Raid time remaining in seconds. */
    public static int raidTimeRemaining = 0;

    /** Total raid duration in seconds. */
    public static int raidTimeTotal = 0;

    /** Name of the extraction the player is currently standing in. Empty when outside any zone. */
    public static String currentExtractionName = "";

    /** Countdown time in seconds remaining for the current extraction. 0 when outside any zone. */
    public static float currentExtractionTime = 0.0f;

    /**
     * Whether the Extractions list was asked for (the raid's list arrived, or the key); it shows
     * until extractionListHideTime.
     */
    public static boolean showExtractionList = false;

    /**
     * During the last 10 minutes of a raid, keep the Extractions list on screen
     * even without holding the key. Computed from the current raid time on each call.
     */
    public static boolean shouldKeepExtractionListVisible() {
        // 600 s is the last 10 minutes; a remaining time of 0, or leaving the raid, hides the list
        // again.
        return inRaid && raidTimeRemaining > 0 && raidTimeRemaining <= 600;
    }

    /** Whether the raid information tooltip should be visible. */
    public static boolean showExtractionInfo = false;

    /** System.currentTimeMillis() after which the Extractions list hides. */
    public static long extractionListHideTime = 0L;

    /** Whether the player is currently in an active raid. */
    public static boolean inRaid = false;

    /** Display name of the player/mob who killed this player, empty if unknown. */
    public static String deathKillerName = "";

    /** Location the player died at. Empty if none. */
    public static String deathLocation = "";

    /** Display name of the weapon (or entity) that killed the player. */
    public static String deathWeaponName = "";

    /** Distance in blocks from the killer at the moment of death. */
    public static double deathDistance = 0.0;

    // --- Client-side mirrors of the most-recent raid end ---------------------
    /** True when the most-recent raid end was MIA. */
    public static boolean raidIsMia = false;
    /** True when the most-recent raid end was Left. */
    public static boolean raidIsLeft = false;
    /** True when the most-recent raid end was Survived. */
    public static boolean raidIsSurvived = false;
    /** Seconds the player survived in the most-recent raid. */
    public static int raidSurvivedSeconds = -1;

    /** XP earned in the most-recent raid, shown on the results screen. */
    public static int raidEarnedXp = 0;

    /** Reputation earned in the most-recent raid, shown on the results screen. */
    public static float raidEarnedRep = 0.0f;

    /** Current player level. */
    public static int playerLevel = 1;
    /** True when the most-recent character sync indicated a level-up. */
    public static boolean leveledUp = false;
    /** True once the client has received its level. */
    public static boolean levelSynced = false;

    /** Lifetime XP and reputation. */
    public static int totalXp = 0;
    public static float totalReputation = 0.0f;

    /** Career stats synced from the server. */
    public static int raidCount = 0, raidSurvivedCount = 0, raidLeftCount = 0;
    /**
     * Defaults to an immutable empty list, so assign a new list instead of adding to this one.
     */
    public static List<Integer> raidHistory = List.of();
    public static int killsCount = 0, playTimeSeconds = 0;
    /**
     * Kept as a long; an int would overflow past 2,147,483,647.
     */
    public static long rublesFound = 0;
    public static int itemsLooted = 0;
    /** Lifetime stats synced from the server. */
    public static int containersSearched = 0, hpHealed = 0, limbsLost = 0, fractures = 0, ammoUsed = 0;
    public static int hitsCount = 0, damageDealtToBody = 0, damageAbsorbedByArmor = 0;
    public static Map<String, Long> stats = new HashMap<>();

    /** Generic getter for the server's stats map (0 if unknown). */
    public static long stat(String key) {
        Long v = stats.get(key);
        // Missing keys read as 0, so an unsynced stat looks the same as a zero one.
        return v == null ? 0L : v;
    }
    /** Per-kill detail for the most-recent raid. */
    public static List<RaidKillEntry> raidKillList = new ArrayList<>();

    /** UUIDs of teammates in the player's current group. Empty if not in a group. */
    public static final List<UUID> TEAMMATES = new ArrayList<>();

    /** Per-trader reputation, keyed by trader id. */
    public static final Map<String, Float> traderReputations = new HashMap<>();

    /** Quest progression entries, synced from the server. */
    public static final Map<String, SyncQuestsPayload.ClientQuestEntry> questProgress
        = new HashMap<>();
}
