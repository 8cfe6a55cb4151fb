/*
 * Defines twelve named scav spawn locations on Skadowsky, spread across the map. Each one pairs a
 * display label with a block position, and both are read only through the two getters.
 */
package syvilor.raid;

import net.minecraft.core.BlockPos;

/**
 * Scav-only spawn pool for Skadowsky, spread across the map.
 */
public enum ScavSpawnPoint {
    /**
     * Positions are block coordinates (x, y, z). Heights differ per point and range from y=15 to
     * y=36.
     */
    SKADOWSKY_LANDMARK_1("Skadowsky Scav 1", new BlockPos(-318, 31, -749)),
    SKADOWSKY_LANDMARK_2("Skadowsky Scav 2", new BlockPos(-336, 30, -620)),
    SKADOWSKY_LANDMARK_3("Skadowsky Scav 3", new BlockPos(-218, 35, -525)),
    SKADOWSKY_LANDMARK_4("Skadowsky Scav 4", new BlockPos(-185, 36, -632)),
    SKADOWSKY_LANDMARK_5("Skadowsky Scav 5", new BlockPos(-139, 36, -633)),
    SKADOWSKY_LANDMARK_6("Skadowsky Scav 6", new BlockPos(-108, 35, -720)),
    SKADOWSKY_LANDMARK_7("Skadowsky Scav 7", new BlockPos(-84,  20, -860)),
    SKADOWSKY_LANDMARK_8("Skadowsky Scav 8", new BlockPos(-149, 27, -880)),
    SKADOWSKY_LANDMARK_9("Skadowsky Scav 9", new BlockPos(-210, 15, -923)),
    SKADOWSKY_LANDMARK_10("Skadowsky Scav 10", new BlockPos(-271, 24, -1018)),
    SKADOWSKY_LANDMARK_11("Skadowsky Scav 11", new BlockPos(-198, 24, -1032)),
    SKADOWSKY_LANDMARK_12("Skadowsky Scav 12", new BlockPos(-117, 25, -1016));

    private final String displayName;
    private final BlockPos position;

    /**
     * Both values are stored exactly as given, with no checks, and never change after
     * construction.
     */
    ScavSpawnPoint(String displayName, BlockPos position) {
        this.displayName = displayName;
        this.position = position;
    }

    public String getDisplayName() { return displayName; }
    public BlockPos getPosition() { return position; }
}
