package syvilor.leaderboard;

/** The criterion the leaderboard list is ranked by. */
public enum LeaderboardMetric {
    LEVEL,
    KILLS,
    KILLS_PMC,
    KILLS_SCAV,
    KD,
    RAIDS,
    SURVIVAL,
    PLAYTIME;

    /**
     * Any out-of-range ordinal falls back to LEVEL. Reordering the constants changes what each
     * ordinal means.
     */
    public static LeaderboardMetric byOrdinal(int ordinal) {
        LeaderboardMetric[] all = values();
        return ordinal >= 0 && ordinal < all.length ? all[ordinal] : LEVEL;
    }
}
