package syvilor.raid;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;

/**
 * Each zone pairs a pool of spawn positions with the extraction points reachable from it.
 */
public enum RaidZone {
    // Factory — two named entry gates.
    FACTORY_WEST("FACTORY WEST",
            new BlockPos[]{
                    new BlockPos(-80, 64, -10),//Deck
            },
            new ExtractionPoint[]{ExtractionPoint.STEEL_BRIDGE, ExtractionPoint.Rail_Tunnel_Cnaba, ExtractionPoint.East_Tunnel}),
    /**
     * Both factory gates share the same three extracts as the western Skadowsky zone.
     */
    FACTORY_EAST("FACTORY EAST",
            new BlockPos[]{
                    new BlockPos(85, 64, -20),
            },
            new ExtractionPoint[]{ExtractionPoint.STEEL_BRIDGE, ExtractionPoint.Rail_Tunnel_Cnaba, ExtractionPoint.East_Tunnel}),

    // Skadowsky — spawn pools grouped into two named zones, one per side,
    // each with its own set of extracts.
    SKADOWSKY_LEFT("SKADOWSKY_WEST",
            new BlockPos[]{
                    new BlockPos(-234, 33, -592), // main body (sportground)
                    new BlockPos(-254, 32, -540), // western hill
                    new BlockPos(-343, 30, -657), // industrial yard
                    new BlockPos(-309, 31, -584), // south slope near tunnel complex
                    new BlockPos(-205, 29, -751), // sportground (factory side)
            },
            new ExtractionPoint[]{ExtractionPoint.STEEL_BRIDGE, ExtractionPoint.Rail_Tunnel_Cnaba, ExtractionPoint.East_Tunnel}),
    /**
     * The east side offers only two extracts, and STEEL_BRIDGE is shared with the west side.
     */
    SKADOWSKY_RIGHT("SKADOWSKY_EAST",
            new BlockPos[]{
                    new BlockPos(-330, 20, -955), // playground
                    new BlockPos(-351, 27, -831), // back hill (dacha side)
                    new BlockPos(-191, 17, -975), // south gate (playground)
                    new BlockPos(-222, 24, -836), // sportground (dacha side)
                    new BlockPos(-68, 22, -857),  // eastern fence gate
                    new BlockPos(-124, 31, -772), // south mountain foot
            },
            new ExtractionPoint[]{ExtractionPoint.Main_Road, ExtractionPoint.STEEL_BRIDGE}),

    // Customs — a northern and a southern zone, each with its own spawns and extracts.
    CUSTOMS_NORTH("CUSTOMS NORTH",
            new BlockPos[]{
                    new BlockPos(-40, 70, -120),   // factory strip north edge
                    new BlockPos(20, 70, -140),    // factory far north end
                    new BlockPos(80, 70, -110),    // east edge
                    new BlockPos(-100, 70, -80),   // military strip / Mass Storage
            },
            new ExtractionPoint[]{
                    ExtractionPoint.CUSTOMS_CROSSROADS,
                    ExtractionPoint.CUSTOMS_TRAILER_PARK,
                    ExtractionPoint.CUSTOMS_ZB013,
                    ExtractionPoint.CUSTOMS_ZB1011,
                    ExtractionPoint.CUSTOMS_ZB1012,
                    ExtractionPoint.CUSTOMS_RUAF_ROADBLOCK,
                    ExtractionPoint.CUSTOMS_SMUGGLERS_BOAT,
                    ExtractionPoint.CUSTOMS_DORMS_VEX,
            }),
    /**
     * Unlike the north, the south drops TRAILER_PARK and ZB013 and adds OLD_GAS. The remaining
     * extracts are shared.
     */
    CUSTOMS_SOUTH("CUSTOMS SOUTH",
            new BlockPos[]{
                    new BlockPos(-40, 70, 120),    // factory strip south edge
                    new BlockPos(20, 70, 140),     // southwest corner
                    new BlockPos(80, 70, 110),     // east edge
                    new BlockPos(-100, 70, 90),    // military strip / Mass Storage
            },
            new ExtractionPoint[]{
                    ExtractionPoint.CUSTOMS_OLD_GAS,
                    ExtractionPoint.CUSTOMS_CROSSROADS,
                    ExtractionPoint.CUSTOMS_ZB1011,
                    ExtractionPoint.CUSTOMS_ZB1012,
                    ExtractionPoint.CUSTOMS_RUAF_ROADBLOCK,
                    ExtractionPoint.CUSTOMS_SMUGGLERS_BOAT,
                    ExtractionPoint.CUSTOMS_DORMS_VEX,
            });

    private final BlockPos[] spawns;
    private final ExtractionPoint[] extractions;

    RaidZone(String name, BlockPos[] spawns, ExtractionPoint[] extractions) {
        this.spawns = spawns;
        this.extractions = extractions;
    }

    /**
     * Uniform pick, so each of SKADOWSKY_RIGHT's six spawns has a 1/6 chance. Every zone needs at
     * least one spawn, because nextInt(0) throws IllegalArgumentException.
     */
    public BlockPos getRandomSpawn() {
        return spawns[ThreadLocalRandom.current().nextInt(spawns.length)];
    }

    /**
     * These return the enum's own arrays. Writing into them changes the zone for every later
     * caller.
     */
    public BlockPos[] getSpawns() { return spawns; }
    public ExtractionPoint[] getExtractions() { return extractions; }
}
