/*
 * Builds a NeoForge config spec for matchmaking and raid settings and exposes typed static getters
 * over its values. It also mirrors the same keys as string-based ConfigOption entries for an
 * in-game menu. The static block defines every value inside "matchmaking" and "raid" sections
 * before SPEC is built from the shared builder, so the textual order of BUILDER, the static block
 * and SPEC must stay as written. Menu edits go through applyOption, which parses and sets one
 * value in memory, and saveConfig must be called afterwards to write the spec to disk.
 */
package syvilor.config;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.logging.log4j.LogManager;

/**
 * Server configuration for the matchmaking and queue system.
 */
public final class MatchConfig {

    /**
     * Declared before the static block so it exists when the block defines values on it, because
     * Java runs static initializers in textual order.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // === MATCHMAKING ===
    private static final ModConfigSpec.ConfigValue<Integer> MAX_TEAMS_PER_INSTANCE;
    private static final ModConfigSpec.ConfigValue<Integer> LATE_JOIN_WINDOW_MINUTES;
    private static final ModConfigSpec.ConfigValue<Integer> MIN_TEAMS_TO_START;
    private static final ModConfigSpec.ConfigValue<Integer> BROADCAST_INTERVAL_TICKS;

    // === RAID ===
    private static final ModConfigSpec.ConfigValue<Integer> DEFAULT_RAID_TIMER_SECONDS;
    private static final ModConfigSpec.ConfigValue<Integer> SCAV_POP_CAP;
    private static final ModConfigSpec.ConfigValue<Integer> SCAV_SPAWN_INTERVAL_SECONDS;
    private static final ModConfigSpec.ConfigValue<Integer> DISCONNECT_GRACE_MINUTES;
    /**
     * The only floating-point value here; it is stored as Double and narrowed to float by
     * getExtractTimeSeconds.
     */
    private static final ModConfigSpec.ConfigValue<Double> EXTRACT_TIME_SECONDS;
    private static final ModConfigSpec.ConfigValue<Integer> RUN_THROUGH_THRESHOLD_SECONDS;

    static {
        // === MATCH STARTUP ===
        BUILDER.push("matchmaking");

        // Each defineInRange call takes key, default, min and max; the matching menu entry in
        // OPTIONS repeats the same key and bounds, so both must change together.
        MAX_TEAMS_PER_INSTANCE = BUILDER
                .comment("Maximum number of teams allowed per raid instance (including late join).",
                         "Default: 4")
                .defineInRange("maxTeamsPerInstance", 4, 1, 32);

        LATE_JOIN_WINDOW_MINUTES = BUILDER
                .comment("Time window (in minutes) after a match starts during which new teams",
                         "can late-join the same instance.",
                         "Default: 5")
                .defineInRange("lateJoinWindowMinutes", 5, 0, 60);

        MIN_TEAMS_TO_START = BUILDER
                .comment("Minimum number of teams required in queue before a new match starts.",
                         "Default: 2")
                .defineInRange("minTeamsToStart", 1, 1, 32);

        BROADCAST_INTERVAL_TICKS = BUILDER
                .comment("Tick interval for broadcasting queue status to players.",
                         "Default: 20 (1 second)")
                .defineInRange("broadcastIntervalTicks", 20, 1, 200);

        // Closes the matchmaking section so the raid values below are keyed under their own
        // section instead of being nested inside it.
        BUILDER.pop();

        // === RAID SETTINGS ===
        BUILDER.push("raid");

        DEFAULT_RAID_TIMER_SECONDS = BUILDER
                .comment("Default raid timer duration in seconds.",
                         "Default: 2100 (35 minutes)")
                .defineInRange("defaultTimerSeconds", 2100, 60, 7200);

        SCAV_POP_CAP = BUILDER
                .comment("Maximum number of Scavs that can be alive in a raid instance at once.",
                         "Default: 8")
                .defineInRange("scavPopCap", 8, 0, 100);

        SCAV_SPAWN_INTERVAL_SECONDS = BUILDER
                .comment("Interval (in seconds) between Scav spawn attempts while players are in raid.",
                         "Default: 12")
                .defineInRange("scavSpawnIntervalSeconds", 12, 1, 300);

        DISCONNECT_GRACE_MINUTES = BUILDER
                .comment("Grace period (in minutes) before a disconnected player is considered",
                         "to have abandoned the raid. Their gear is wiped on rejoin after this.",
                         "Default: 5")
                .defineInRange("disconnectGraceMinutes", 5, 0, 30);

        EXTRACT_TIME_SECONDS = BUILDER
                .comment("Countdown duration (in seconds) for extracting at an extraction point.",
                         "Default: 7.0")
                .defineInRange("extractTimeSeconds", 7.0, 1.0, 60.0);

        RUN_THROUGH_THRESHOLD_SECONDS = BUILDER
                .comment("Minimum time spent in raid (in seconds) to avoid a 'Run-Through' status.",
                         "Below this threshold, no reputation is earned and XP is reduced.",
                         "Default: 420 (7 minutes)")
                .defineInRange("runThroughThresholdSeconds", 420, 0, 3600);

        // Pops the raid section, returning the builder to the root before build() is called.
        BUILDER.pop();
    }

    /**
     * Built after the static block, so the spec contains all ten values; placing this above the
     * block would build it before any value is defined.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    // === GETTERS ===

    public static int getMaxTeamsPerInstance() {
        // Each getter reads the value held by the spec at call time, so it reflects values set
        // through applyOption.
        return MAX_TEAMS_PER_INSTANCE.get();
    }

    public static int getLateJoinWindowMinutes() {
        return LATE_JOIN_WINDOW_MINUTES.get();
    }

    public static int getMinTeamsToStart() {
        return MIN_TEAMS_TO_START.get();
    }

    public static int getBroadcastIntervalTicks() {
        return BROADCAST_INTERVAL_TICKS.get();
    }

    public static int getDefaultRaidTimerSeconds() {
        return DEFAULT_RAID_TIMER_SECONDS.get();
    }

    public static int getScavPopCap() {
        return SCAV_POP_CAP.get();
    }

    public static int getScavSpawnIntervalSeconds() {
        return SCAV_SPAWN_INTERVAL_SECONDS.get();
    }

    public static int getDisconnectGraceMinutes() {
        return DISCONNECT_GRACE_MINUTES.get();
    }

    public static float getExtractTimeSeconds() {
        return EXTRACT_TIME_SECONDS.get().floatValue();
    }

    public static int getRunThroughThresholdSeconds() {
        return RUN_THROUGH_THRESHOLD_SECONDS.get();
    }

    // === DERIVED VALUES ===

    /** Get disconnect grace period in milliseconds */
    public static long getDisconnectGraceMs() {
        // Minutes times 60 is computed as int, then multiplying by 1000L widens to long; for
        // example 5 minutes gives 5*60 = 300, then 300000 ms.
        return getDisconnectGraceMinutes() * 60 * 1000L;
    }

    /** Get late join window in milliseconds */
    public static long getLateJoinWindowMs() {
        // Same conversion: the default 5 minutes yields 300000 ms, and the 60-minute maximum
        // yields 3600000 ms.
        return getLateJoinWindowMinutes() * 60 * 1000L;
    }

    // === CONFIG MENU SUPPORT ===

    /**
     * Describes a single config option for the in-game menu.
     *
     * @param key      config key (for save/reference)
     * @param category option group, e.g. "matchmaking" or "raid"
     * @param floating true = double, false = int
     * @param getter   reads the current value as string
     * @param setter   sets value from string (caller saves via saveConfig())
     */
    public record ConfigOption(String key, String category, boolean floating,
                               double min, double max,
                               Supplier<String> getter, Consumer<String> setter) {}

    /**
     * One entry per spec value, with min and max copied from the defineInRange calls. Getters
     * stringify the current value, and setters parse with Integer.parseInt or Double.parseDouble,
     * so malformed text throws NumberFormatException, which applyOption turns into false. The
     * lambdas read the static fields only when invoked, so building this list after the static
     * block is fine; ScavAiConfigManager reuses the same record with category "scav".
     */
    private static final List<ConfigOption> OPTIONS = List.of(
            // Matchmaking
            new ConfigOption("maxTeamsPerInstance", "matchmaking", false, 1, 32, () -> String.valueOf(MAX_TEAMS_PER_INSTANCE.get()), v -> MAX_TEAMS_PER_INSTANCE.set(Integer.parseInt(v))),
            new ConfigOption("lateJoinWindowMinutes", "matchmaking", false, 0, 60, () -> String.valueOf(LATE_JOIN_WINDOW_MINUTES.get()), v -> LATE_JOIN_WINDOW_MINUTES.set(Integer.parseInt(v))),
            new ConfigOption("minTeamsToStart", "matchmaking", false, 1, 32, () -> String.valueOf(MIN_TEAMS_TO_START.get()), v -> MIN_TEAMS_TO_START.set(Integer.parseInt(v))),
            new ConfigOption("broadcastIntervalTicks", "matchmaking", false, 1, 200, () -> String.valueOf(BROADCAST_INTERVAL_TICKS.get()), v -> BROADCAST_INTERVAL_TICKS.set(Integer.parseInt(v))),
            // Raid
            new ConfigOption("defaultTimerSeconds", "raid", false, 60, 7200, () -> String.valueOf(DEFAULT_RAID_TIMER_SECONDS.get()), v -> DEFAULT_RAID_TIMER_SECONDS.set(Integer.parseInt(v))),
            new ConfigOption("scavPopCap", "raid", false, 0, 100, () -> String.valueOf(SCAV_POP_CAP.get()), v -> SCAV_POP_CAP.set(Integer.parseInt(v))),
            new ConfigOption("scavSpawnIntervalSeconds", "raid", false, 1, 300, () -> String.valueOf(SCAV_SPAWN_INTERVAL_SECONDS.get()), v -> SCAV_SPAWN_INTERVAL_SECONDS.set(Integer.parseInt(v))),
            new ConfigOption("disconnectGraceMinutes", "raid", false, 0, 30, () -> String.valueOf(DISCONNECT_GRACE_MINUTES.get()), v -> DISCONNECT_GRACE_MINUTES.set(Integer.parseInt(v))),
            new ConfigOption("extractTimeSeconds", "raid", true, 1, 60, () -> String.valueOf(EXTRACT_TIME_SECONDS.get()), v -> EXTRACT_TIME_SECONDS.set(Double.parseDouble(v))),
            new ConfigOption("runThroughThresholdSeconds", "raid", false, 0, 3600, () -> String.valueOf(RUN_THROUGH_THRESHOLD_SECONDS.get()), v -> RUN_THROUGH_THRESHOLD_SECONDS.set(Integer.parseInt(v)))
    );

    /**
     * Returns the same List.of instance every time, which rejects modification, so callers cannot
     * add or remove options.
     */
    public static List<ConfigOption> getOptions() { return OPTIONS; }

    /**
     * Applies a config option by key.
     * Returns true if applied successfully.
     */
    public static boolean applyOption(String key, String value) {
        // Linear search by key: the first matching entry is used, and an unknown key falls through
        // to return false.
        for (ConfigOption opt : OPTIONS) {
            if (!opt.key().equals(key)) continue;
            try {
                // Only parses and sets the in-memory value; nothing is written until saveConfig
                // runs. A parse failure, such as "abc" for an int option, throws before set, so
                // the value stays unchanged and the method returns false.
                opt.setter().accept(value);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    /** Persists config to disk */
    public static void saveConfig() {
        try {
            // A failure is logged as a warning with the exception message and not rethrown, so the
            // in-memory values stay applied but are not persisted.
            SPEC.save();
        } catch (Exception ex) {
            LogManager.getLogger()
                .warn("[MatchConfig] บันทึก config ไม่สำเร็จ: {}", ex.getMessage());
        }
    }
}
