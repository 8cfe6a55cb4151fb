/*
 * Rolls loot ammunition in two stages: a weighted tier draw, then a uniform pick among that tier's
 * round ids for one caliber. Each caliber table has one row per tier, indexed by the tier's
 * ordinal, so the LOW, MID, HIGH declaration order must match the row order. Round ids stay
 * registry strings until ammoStack resolves them, and the stack size is drawn separately from the
 * round. Every method draws only from the Random the caller passes in.
 */
package syvilor.loot;

import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Value tiers for rolled loot rounds. Each caliber lists its rounds per tier (cheap, mid, good, by
 * penetration), and a roll first picks the tier by weight, then a round of that tier.
 *
 * <pre>
 * LOW  70%   MID  25%   HIGH  5%
 * </pre>
 */
public enum LootValueTier {
    LOW(70),
    MID(25),
    HIGH(5);

    /** Weight out of the sum of all tier weights (100). */
    public final int weight;

    LootValueTier(int weight) {
        this.weight = weight;
    }

    // Rounds per tier, indexed by ordinal: { LOW, MID, HIGH }.
    private static final String[][] ROUNDS_762X39 = {
            { "syvilor:7_62x39_fmj", "syvilor:7_62x39_hp", "syvilor:7_62x39_sp", "syvilor:7_62x39_us" },
            { "syvilor:7_62x39_ps", "syvilor:7_62x39_pp", "syvilor:7_62x39_t45m" },
            { "syvilor:7_62x39_bp", "syvilor:7_62x39_mai_ap" }
    };
    private static final String[][] ROUNDS_545X39 = {
            { "syvilor:5_45x39_sp", "syvilor:5_45x39_fmj" },
            { "syvilor:5_45x39_fmj" },
            { "syvilor:5_45x39_ps" }
    };
    private static final String[][] ROUNDS_762X51 = {
            { "syvilor:7_62x51_ultra_nosler", "syvilor:7_62x51_tcw_sp", "syvilor:7_62x51_ball_11" },
            { "syvilor:7_62x51_bcp_fmj", "syvilor:7_62x51_m80" },
            { "syvilor:7_62x51_m62", "syvilor:7_62x51_m80a1", "syvilor:7_62x51_m61", "syvilor:7_62x51_m993" }
    };
    private static final String[][] ROUNDS_366_TKM = {
            { "syvilor:366_tkm_geksa", "syvilor:366_tkm_fmj" },
            { "syvilor:366_tkm_eko" },
            { "syvilor:366_tkm_ap_m" }
    };
    private static final String[][] ROUNDS_9X19 = {
            { "syvilor:9x19_pst_gzh" },
            { "syvilor:9x19_pst_gzh" },
            { "syvilor:9x19_m882" }
    };
    private static final String[][] ROUNDS_12X70 = {
            { "syvilor:12x70_buckshot" },
            { "syvilor:12x70_buckshot" },
            { "syvilor:12x70_lead_slug" }
    };

    /** Calibers rollAmmo picks from, each equally likely. */
    private static final String[][][] ALL_CALIBERS = {
            ROUNDS_762X39, ROUNDS_545X39, ROUNDS_762X51, ROUNDS_366_TKM, ROUNDS_9X19, ROUNDS_12X70
    };

    /** Picks a tier by weight. */
    public static LootValueTier roll(Random rand) {
        int total = 0;
        // The total is summed at run time, so roll stays correct if the weights change and no
        // longer add up to 100.
        for (LootValueTier tier : values()) total += tier.weight;
        // r is uniform over 0 to total - 1, which is 0 to 99 with the weights 70, 25 and 5.
        int r = rand.nextInt(total);
        for (LootValueTier tier : values()) {
            // Each tier that misses subtracts its weight: r = 80 fails LOW (80 < 70 is false),
            // becomes 10 and lands in MID; r = 97 becomes 27, then 2, and lands in HIGH.
            if (r < tier.weight) return tier;
            r -= tier.weight;
        }
        // With non-negative weights r always falls inside one tier, because it is below the total;
        // this line gives the method a return on every path.
        return LOW;
    }

    public static String roll762x39RoundId(Random rand) { return rollRoundId(ROUNDS_762X39, rand); }
    public static String roll545x39RoundId(Random rand) { return rollRoundId(ROUNDS_545X39, rand); }
    public static String roll762x51RoundId(Random rand) { return rollRoundId(ROUNDS_762X51, rand); }
    public static String roll366TkmRoundId(Random rand) { return rollRoundId(ROUNDS_366_TKM, rand); }

    /**
     * A stack of {@code minCount + nextInt(extraCount)} rounds, so extraCount is the size of the
     * count range: (5, 15) gives 5 to 19 rounds. An extraCount below 1 gives exactly minCount.
     */
    public static ItemStack roll762x39Ammo(Random rand, int minCount, int extraCount) {
        return ammoStack(roll762x39RoundId(rand), rollCount(rand, minCount, extraCount));
    }

    public static ItemStack roll545x39Ammo(Random rand, int minCount, int extraCount) {
        return ammoStack(roll545x39RoundId(rand), rollCount(rand, minCount, extraCount));
    }

    public static ItemStack roll762x51Ammo(Random rand, int minCount, int extraCount) {
        return ammoStack(roll762x51RoundId(rand), rollCount(rand, minCount, extraCount));
    }

    public static ItemStack roll366TkmAmmo(Random rand, int minCount, int extraCount) {
        return ammoStack(roll366TkmRoundId(rand), rollCount(rand, minCount, extraCount));
    }

    /** Like the caliber rolls, with the caliber itself picked at random first. */
    public static ItemStack rollAmmo(Random rand, int minCount, int extraCount) {
        // Each of the six calibers is one in six however many rounds it lists, and the usual tier
        // and round rolls follow.
        String[][] caliber = ALL_CALIBERS[rand.nextInt(ALL_CALIBERS.length)];
        return ammoStack(rollRoundId(caliber, rand), rollCount(rand, minCount, extraCount));
    }

    private static String rollRoundId(String[][] roundsByTier, Random rand) {
        // A tier row with a single entry always gives that id, so in the 9x19 and 12x70 tables a
        // LOW roll and a MID roll give the same round.
        String[] rounds = roundsByTier[roll(rand).ordinal()];
        // Within a tier each id is equally likely: each of the four 7.62x39 LOW ids comes up 70% ×
        // 1/4 = 17.5% of the time.
        return rounds[rand.nextInt(rounds.length)];
    }

    private static int rollCount(Random rand, int minCount, int extraCount) {
        // At least one round, so a stack is never empty.
        int count = minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0);
        // Also floors a negative or zero minCount: (0, 0) gives 1, and (-3, 2) draws -3 or -2 and
        // gives 1.
        return Math.max(1, count);
    }

    private static ItemStack ammoStack(String roundId, int count) {
        // parse throws on a malformed id, so every id in the tables must be a valid, registered
        // item id.
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(roundId)), count);
    }
}
