/*
 * Fixed set of extraction points, each with a display name, block position, requirement,
 * extraction time and spawn chance. ExtractionAvailability reads the spawn chance once per
 * instance to decide whether a point is open. The active flag and remaining uses are mutable
 * fields on enum constants. Each constant exists once in the program, so those values are shared
 * by every instance and caller rather than kept per raid.
 */
package syvilor.raid;

import net.minecraft.core.BlockPos;

public enum ExtractionPoint {
    STEEL_BRIDGE("Steel Bridge",
            new BlockPos(-360, 34, -689),
            ExtractionRequirement.NONE, 7),
    Rail_Tunnel_Cnaba("Rail Tunnel Cnaba Tpyay ",
            new BlockPos(-280, 24, -1055),
            ExtractionRequirement.NONE, 7),
    East_Tunnel("East Tunnel",
            new BlockPos(-58, 24, -1015),
            ExtractionRequirement.NONE, 7),
    Main_Road("Main Road",
            new BlockPos(-89, 34, -689),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_CROSSROADS("Crossroads",
            new BlockPos(-490, 70, 72),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_OLD_GAS("Old Gas Station",
            new BlockPos(151, 66, 169),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_TRAILER_PARK("Trailer Park",
            new BlockPos(-478, 70, 231),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_ZB013("ZB-013",
            new BlockPos(35, 66, 118),
            ExtractionRequirement.NONE, 10),
    CUSTOMS_ZB1011("ZB-1011",
            new BlockPos(453, 64, 115),
            ExtractionRequirement.NONE, 10),
    CUSTOMS_ZB1012("Smugglers' Bunker (ZB-1012)",
            new BlockPos(317, 64, 71),
            ExtractionRequirement.NONE, 10),
    CUSTOMS_RUAF_ROADBLOCK("RUAF Roadblock",
            new BlockPos(-168, 70, 166),
            ExtractionRequirement.NONE, 7),
    CUSTOMS_SMUGGLERS_BOAT("Smugglers' Boat",
            new BlockPos(-201, 64, -128),
            ExtractionRequirement.NONE, 7),
    /**
     * Only this point uses the five-argument constructor with a chance below 1. At 0.5 it is open
     * in roughly half of the rolled instances, while every other point always is.
     */
    CUSTOMS_DORMS_VEX("Dorms V-Ex",
            new BlockPos(-28, 70, -246),
            ExtractionRequirement.MONEY_5000, 60, 0.5f);

    private final String displayName;
    private final BlockPos position;
    private final ExtractionRequirement requirement;
    /**
     * Starts true for every point and changes only through setActive.
     */
    private boolean active = true;
    private final float extractTime;
    private final float spawnChance;
    /**
     * Integer.MAX_VALUE stands for unlimited uses. consumeUse leaves that value unchanged.
     */
    private int remainingUses = Integer.MAX_VALUE;

    ExtractionPoint(String displayName, BlockPos position,
                    ExtractionRequirement requirement, float extractTime) {
        // The four-argument form sets the chance to 1.0, which ExtractionAvailability treats as
        // always open without rolling.
        this(displayName, position, requirement, extractTime, 1.0f);
    }

    ExtractionPoint(String displayName, BlockPos position,
                    ExtractionRequirement requirement, float extractTime,
                    float spawnChance) {
        this.displayName = displayName;
        this.position = position;
        this.requirement = requirement;
        this.extractTime = extractTime;
        this.spawnChance = spawnChance;
    }

    public float getSpawnChance() { return spawnChance; }

    public String getDisplayName() { return displayName; }
    public BlockPos getPosition() { return position; }
    public ExtractionRequirement getRequirement() { return requirement; }
    public float getExtractTime() { return extractTime; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getRemainingUses() { return remainingUses; }
    public void setRemainingUses(int remainingUses) { this.remainingUses = remainingUses; }
    public void consumeUse() {
        // Counts down only from a finite positive value. For example 2 goes to 1, then 0, and then
        // stays 0. A negative value set through setRemainingUses is never changed.
        if (remainingUses != Integer.MAX_VALUE && remainingUses > 0) remainingUses--;
    }
}
