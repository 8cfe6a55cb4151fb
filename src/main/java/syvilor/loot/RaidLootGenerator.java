/*
 * Prepares a raid in a level by rolling ground loot into a new RaidLootState and by making sure
 * each known container position holds a loot container block. generateForRaid is the entry point.
 * It calls generateGroundLoot, which fills the returned state, and then ensureContainerBlocks,
 * which changes the world and leaves the state untouched. Both look up their tables first by the
 * dimension key and then by the lowercased map name, so a dimension with its own entry wins over
 * the map name. Container positions come from SPAWN_POINTS, which is filled once at class load,
 * and blockForType turns a container type into the block to place.
 */
package syvilor.loot;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.LootContainerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RaidLootGenerator {
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Pairs a fixed world position with the kind of container that belongs there.
     */
    public record ContainerSpawnPoint(BlockPos pos, LootContainerType type) {}

    /**
     * Keyed both by bare map name and by namespaced dimension id. Some keys share one list object,
     * such as customs and syvilor:customs, so changing that list under one key changes it under
     * the other. The numbered keys hold their own shallow copies.
     */
    private static final Map<String, List<ContainerSpawnPoint>> SPAWN_POINTS = new HashMap<>();

    static {
        List<ContainerSpawnPoint> skadowsky = new ArrayList<>();
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(200, 35, 100), LootContainerType.TOOL_BOX));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(240, 35, 120), LootContainerType.GRENADE_BOX));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(250, 35, 50), LootContainerType.JACKET));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(300, 35, -100), LootContainerType.WEAPON_CRATE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(350, 35, 0), LootContainerType.SUPPLY_CRATE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(180, 35, -50), LootContainerType.MED_CASE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(420, 35, 80), LootContainerType.SAFE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-200, 35, 150), LootContainerType.FILING_CABINET));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-300, 35, 80), LootContainerType.DUFFEL_BAG));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-350, 35, -20), LootContainerType.WEAPON_BOX_5X5));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-260, 35, -40), LootContainerType.GRENADE_BOX));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-400, 35, 100), LootContainerType.GROUND_CACHE));
        SPAWN_POINTS.put("skadowsky", skadowsky);

        List<ContainerSpawnPoint> customs = new ArrayList<>();
        customs.add(new ContainerSpawnPoint(new BlockPos(40, 70, 40), LootContainerType.JACKET));
        customs.add(new ContainerSpawnPoint(new BlockPos(-40, 70, 40), LootContainerType.TOOL_BOX));
        customs.add(new ContainerSpawnPoint(new BlockPos(40, 70, -40), LootContainerType.MED_CASE));
        customs.add(new ContainerSpawnPoint(new BlockPos(-40, 70, -40), LootContainerType.WEAPON_CRATE));
        customs.add(new ContainerSpawnPoint(new BlockPos(0, 70, 80), LootContainerType.SUPPLY_CRATE));
        customs.add(new ContainerSpawnPoint(new BlockPos(0, 70, -80), LootContainerType.FILING_CABINET));
        customs.add(new ContainerSpawnPoint(new BlockPos(80, 70, 0), LootContainerType.DUFFEL_BAG));
        customs.add(new ContainerSpawnPoint(new BlockPos(-80, 70, 0), LootContainerType.GRENADE_BOX));
        customs.add(new ContainerSpawnPoint(new BlockPos(120, 70, 40), LootContainerType.SAFE));
        customs.add(new ContainerSpawnPoint(new BlockPos(-120, 70, -40), LootContainerType.GROUND_CACHE));
        SPAWN_POINTS.put("customs", customs);
        SPAWN_POINTS.put("syvilor:customs", customs);
        // syvilor:customs_1 to syvilor:customs_3 each get a new list holding the same spawn point
        // records, so every numbered instance of the map uses identical positions.
        for (int i = 1; i <= 3; i++) {
            SPAWN_POINTS.put("syvilor:customs_" + i, new ArrayList<>(customs));
        }

        SPAWN_POINTS.put("syvilor:skadowsky", skadowsky);
        SPAWN_POINTS.put("syvilor:skadowsky_1", new ArrayList<>(skadowsky));
        SPAWN_POINTS.put("syvilor:skadowsky_2", new ArrayList<>(skadowsky));
        SPAWN_POINTS.put("syvilor:skadowsky_3", new ArrayList<>(skadowsky));

        List<ContainerSpawnPoint> factory = new ArrayList<>();
        factory.add(new ContainerSpawnPoint(new BlockPos(-50, 64, 0), LootContainerType.TOOL_BOX));
        factory.add(new ContainerSpawnPoint(new BlockPos(-65, 64, 40), LootContainerType.GRENADE_BOX));
        factory.add(new ContainerSpawnPoint(new BlockPos(20, 64, -30), LootContainerType.JACKET));
        factory.add(new ContainerSpawnPoint(new BlockPos(60, 64, 20), LootContainerType.WEAPON_CRATE));
        factory.add(new ContainerSpawnPoint(new BlockPos(-30, 64, 30), LootContainerType.SUPPLY_CRATE));
        factory.add(new ContainerSpawnPoint(new BlockPos(40, 64, -10), LootContainerType.MED_CASE));
        factory.add(new ContainerSpawnPoint(new BlockPos(0, 64, 0), LootContainerType.SAFE));
        factory.add(new ContainerSpawnPoint(new BlockPos(-80, 64, -10), LootContainerType.FILING_CABINET));
        factory.add(new ContainerSpawnPoint(new BlockPos(85, 64, -20), LootContainerType.DUFFEL_BAG));
        SPAWN_POINTS.put("factory", factory);
        SPAWN_POINTS.put("syvilor:factory", factory);
        SPAWN_POINTS.put("syvilor:factory_1", new ArrayList<>(factory));
        SPAWN_POINTS.put("syvilor:factory_2", new ArrayList<>(factory));
        SPAWN_POINTS.put("syvilor:factory_3", new ArrayList<>(factory));
    }

    /**
     * Returns a state holding rolled ground loot only, since no container loot is added here. The
     * state stores mapName as given, while the lookups use its lowercased form, and a null mapName
     * is looked up as the empty string.
     */
    public static RaidLootState generateForRaid(ServerLevel level, String mapName) {
        String dimKey = level.dimension().location().toString();
        String normalizedMap = mapName != null ? mapName.toLowerCase() : "";
        RaidLootState state = new RaidLootState(mapName, dimKey);
        LOGGER.info("[RaidLootGenerator] generateForRaid dimKey={} mapName={}", dimKey, mapName);

        generateGroundLoot(state, dimKey, normalizedMap);
        // Changes blocks in the world directly; a failure at a position is logged there and never
        // reaches the caller or the returned state.
        ensureContainerBlocks(level, dimKey, normalizedMap);

        LOGGER.info("[RaidLootGenerator] pre-generated ground={} in {}",
                state.getTotalGroundCount(), dimKey);
        return state;
    }

    /**
     * Each entry at a point is rolled on its own, so one point can yield several stacks or none.
     * For example, a point with three entries where two roll true adds two GroundLootSpawn records
     * sharing that position. Returns without adding anything when neither key finds a table.
     */
    private static void generateGroundLoot(RaidLootState state, String dimKey, String normalizedMap) {
        var groundTable = GroundLootTable.TABLES.get(dimKey);
        if (groundTable == null) groundTable = GroundLootTable.TABLES.get(normalizedMap);
        if (groundTable == null) return;

        // A new unseeded Random for each raid, so the rolls differ from run to run and cannot be
        // replayed.
        Random random = new Random();
        for (GroundLootSpawnPoint point : groundTable) {
            for (GroundLootEntry entry : point.entries()) {
                if (entry.rolls(random)) {
                    ItemStack stack = entry.createStack();
                    // Empty stacks are dropped so the state never records a spawn with nothing to
                    // place.
                    if (!stack.isEmpty()) {
                        state.addGroundLoot(point.pos(), stack);
                    }
                }
            }
        }
    }

    /**
     * Places a block only where no loot container block entity already exists, so a container
     * placed earlier keeps its contents. Otherwise setBlockAndUpdate overwrites whatever block is
     * at the position.
     */
    private static void ensureContainerBlocks(ServerLevel level, String dimKey, String normalizedMap) {
        List<ContainerSpawnPoint> spawnPoints = SPAWN_POINTS.get(dimKey);
        if (spawnPoints == null) spawnPoints = SPAWN_POINTS.get(normalizedMap);
        if (spawnPoints == null) return;

        for (ContainerSpawnPoint sp : spawnPoints) {
            BlockPos pos = sp.pos();
            try {
                // Load the chunk so the block entity lookup sees the real contents
                int chunkX = pos.getX() >> 4;
                int chunkZ = pos.getZ() >> 4;
                level.getChunk(chunkX, chunkZ);
                // continue moves on to the next point and leaves the existing container as it is.
                if (level.getBlockEntity(pos) instanceof LootContainerBlockEntity) continue;
                Block block = blockForType(sp.type());
                // A null block means the type has no block to place (PLASTIC_SUITCASE), so the
                // point is skipped.
                if (block == null) continue;
                BlockState state = block.defaultBlockState();
                level.setBlockAndUpdate(pos, state);
            } catch (Exception e) {
                LOGGER.warn("[RaidLootGenerator] Could not place container at {}: {}", pos, e.getMessage());
            }
        }
    }

    /**
     * The switch expression has no default, so the compiler requires a case for every
     * LootContainerType constant, and adding a constant means adding a case here. PLASTIC_SUITCASE
     * is the only case that yields null.
     */
    private static Block blockForType(LootContainerType type) {
        return switch (type) {
            case JACKET -> ModBlocks.JACKET.get();
            case WEAPON_CRATE -> ModBlocks.WEAPON_CRATE.get();
            case WOODEN_AMMO_BOX -> ModBlocks.WOODEN_AMMO_BOX.get();
            case GRENADE_BOX -> ModBlocks.GRENADE_BOX.get();
            case MED_CASE -> ModBlocks.MEDICAL_CRATE.get();
            case SUPPLY_CRATE -> ModBlocks.SUPPLY_CRATE.get();
            case TOOL_BOX -> ModBlocks.TOOL_BOX.get();
            case TGSAFE -> ModBlocks.TGSAFE.get();
            case SAFE -> ModBlocks.SAFE.get();
            case TS_CRATE -> ModBlocks.TS_CRATE.get();
            case SPORTS_BAG -> ModBlocks.SPORTS_BAG.get();
            case SCAV_BODY -> ModBlocks.SCAV_BODY.get();
            case BANK_CASH_REGISTER -> ModBlocks.BANK_CASH_REGISTER.get();
            case MEDBAG_SMU06 -> ModBlocks.MEDBAG_SMU06.get();
            case WOODEN_CRATE -> ModBlocks.WOODEN_CRATE.get();
            case GROUND_CACHE -> ModBlocks.GROUND_CACHE.get();
            case BURIED_BARREL_CACHE -> ModBlocks.BURIED_BARREL_CACHE.get();
            case MEDICAL_SUPPLY_CRATE -> ModBlocks.MEDICAL_SUPPLY_CRATE.get();
            case PC -> ModBlocks.PC.get();
            case WEAPON_BOX_6X3 -> ModBlocks.WEAPON_BOX_6X3.get();
            case WEAPON_BOX_5X5 -> ModBlocks.WEAPON_BOX_5X5.get();
            case WEAPON_BOX_5X2 -> ModBlocks.WEAPON_BOX_5X2.get();
            case WEAPON_BOX_4X4 -> ModBlocks.WEAPON_BOX_4X4.get();
            case WOODEN_TOOLBOX -> ModBlocks.WOODEN_TOOLBOX.get();
            case FILING_CABINET -> ModBlocks.FILING_CABINET.get();
            case DUFFEL_BAG -> ModBlocks.DUFFEL_BAG.get();
            case PLASTIC_SUITCASE -> null;
        };
    }
}
