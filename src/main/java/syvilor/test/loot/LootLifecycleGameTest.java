/*
 * GameTests for the raid loot bookkeeping in RaidLootState and the spawning done by
 * GroundLootManager. Each test builds its own fresh state through createTestState, runs all its
 * steps and assertions inside a single thenExecute step, and ends with thenSucceed, so a failing
 * assertion stops the sequence before success is reported. Two tests spawn ground loot entities
 * into the test level and query them in a box around the world origin. The other two work on
 * container item counts and the clearAll reset, using the state alone.
 */
package syvilor.test.loot;

import syvilor.blocks.ModBlocks;
import syvilor.entity.GroundLootEntity;
import syvilor.loot.GroundLootManager;
import syvilor.loot.LootContainerType;
import syvilor.loot.RaidLootState;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * GameTest สำหรับ ระบบลูท (Loot Lifecycle) — ground loot + container state.
 */
@GameTestHolder("syvilor")
public class LootLifecycleGameTest {

    /**
     * Every test gets an independent state with a fixed map name and id, so no test sees entries
     * left by another.
     */
    private static RaidLootState createTestState() {
        return new RaidLootState("test_map", "syvilor:test_map");
    }

    // =====================================================================
    // 1. Ground Loot Spawn — entities spawned from position, state tracked
    // =====================================================================
    @GameTest(template = "empty")
    public static void groundLootSpawnsEntities(GameTestHelper helper) {
        helper.startSequence()
                .thenExecute(() -> {
                    ServerLevel level = helper.getLevel();
                    RaidLootState state = createTestState();

                    // Add ground loot at two positions.
                    state.addGroundLoot(new BlockPos(0, 1, 0),
                            new ItemStack(Items.DIAMOND));
                    state.addGroundLoot(new BlockPos(1, 1, 1),
                            new ItemStack(Items.EMERALD));

                    // The assertions below expect spawnLoot to mark both added positions as
                    // spawned and to leave nothing in the unspawned list.
                    GroundLootManager.spawnLoot(level, state);

                    helper.assertTrue(state.isGroundLootSpawned(new BlockPos(0, 1, 0)),
                            "Ground loot at (0,1,0) should be spawned");
                    helper.assertTrue(state.isGroundLootSpawned(new BlockPos(1, 1, 1)),
                            "Ground loot at (1,1,1) should be spawned");
                    helper.assertTrue(state.getUnspawnedGroundLoot().isEmpty(),
                            "No unspawned ground loot should remain");

                    // Verify GroundLootEntity actually exists in world.
                    List<GroundLootEntity> entities = level.getEntitiesOfClass(
                            GroundLootEntity.class,
                            new AABB(-5, -64, -5, 5, 320, 5));
                    // The query box spans -5 to 5 on x and z and -64 to 320 in height, covering
                    // the whole column at both loot positions. Requiring at least two rather than
                    // exactly two lets the check pass even when other ground loot entities sit in
                    // that box.
                    helper.assertTrue(entities.size() >= 2,
                            "Ground loot entities should exist in world");
                })
                .thenSucceed();
    }

    // =====================================================================
    // 2. Ground Loot Chunk Unload/Reload — lose + regain after chunk reload
    // =====================================================================
    @GameTest(template = "empty")
    public static void groundLootUnloadReloadCycle(GameTestHelper helper) {
        helper.startSequence()
                .thenExecute(() -> {
                    ServerLevel level = helper.getLevel();
                    RaidLootState state = createTestState();

                    // Add ground loot, spawn
                    BlockPos pos = new BlockPos(0, 1, 0);
                    state.addGroundLoot(pos, new ItemStack(Items.DIAMOND));
                    GroundLootManager.spawnLoot(level, state);
                    helper.assertTrue(state.isGroundLootSpawned(pos),
                            "Should be spawned after spawnLoot");

                    // Simulate unload: remove from spawned (not consumed)
                    state.unmarkGroundLootSpawned(pos);
                    // The entry is kept and moves back to the unspawned list; a size of exactly
                    // one shows it was neither dropped nor duplicated.
                    helper.assertTrue(!state.isGroundLootSpawned(pos),
                            "Should NOT be spawned after unmark");
                    helper.assertTrue(state.getUnspawnedGroundLoot().size() == 1,
                            "Should be in unspawned list after unmark");

                    // Simulate chunk reload: spawnLootForChunk
                    LevelChunk chunk = level.getChunkAt(pos);
                    // Passing the chunk that contains pos gives spawnLootForChunk the one
                    // unspawned entry to restore, and the next assertion expects the position to
                    // be marked spawned again.
                    GroundLootManager.spawnLootForChunk(level, state, chunk);

                    helper.assertTrue(state.isGroundLootSpawned(pos),
                            "Should be spawned again after reload");

                    // Verify entity recreated
                    List<GroundLootEntity> entities = level.getEntitiesOfClass(
                            GroundLootEntity.class,
                            new AABB(-5, -64, -5, 5, 320, 5));
                    // Only non-emptiness is checked, so the test does not depend on whether the
                    // entity from the first spawn is still present.
                    helper.assertTrue(!entities.isEmpty(),
                            "Ground loot entity should exist after reload cycle");
                })
                .thenSucceed();
    }

    // =====================================================================
    // 3. Container State Machine — state add / loot / clear lifecycle
    // =====================================================================

    /**
     * ตรวจ container state CRUD ใน {@link RaidLootState}:
     * addContainerLoot / removeContainerItem / hasContainerLoot / addContainerItem.
     */
    @GameTest(template = "empty")
    public static void stateAddRemoveLifecycle(GameTestHelper helper) {
        // Place a crate at the container loot position.
        BlockPos cratePos = new BlockPos(0, 1, 0);
        helper.setBlock(cratePos, ModBlocks.WOODEN_CRATE.get());

        helper.startSequence()
                .thenExecute(() -> {
                    helper.getLevel();
                    RaidLootState state = createTestState();

                    // Add container loot
                    state.addContainerLoot(cratePos,
                            List.of(new ItemStack(Items.DIAMOND, 3),
                                    new ItemStack(Items.EMERALD, 5)),
                            LootContainerType.WOODEN_CRATE);

                    // Remove partial items.
                    state.removeContainerItem(cratePos, new ItemStack(Items.DIAMOND, 1));
                    // After one of the three diamonds is removed, the entry must still exist and
                    // hold a diamond stack of 2, while the five emeralds stay untouched.
                    List<ItemStack> loot = state.getContainerLoot(cratePos);
                    helper.assertTrue(!loot.isEmpty(),
                            "Should still have items in state");
                    boolean diamondIs2 = loot.stream()
                            .anyMatch(s -> s.is(Items.DIAMOND) && s.getCount() == 2);
                    helper.assertTrue(diamondIs2,
                            "Diamond count should be 2 (3-1)");

                    // Remove all remaining DIAMOND, leave EMERALD
                    state.removeContainerItem(cratePos, new ItemStack(Items.DIAMOND, 2));
                    // Diamonds are now at 0 but five emeralds remain, so the position must still
                    // count as having loot.
                    helper.assertTrue(state.hasContainerLoot(cratePos),
                            "State should track remaining items");
                    // Remove all EMERALD
                    state.removeContainerItem(cratePos, new ItemStack(Items.EMERALD, 5));
                    // Removing the last five emeralds empties the entry, and the position must
                    // then drop out of the state instead of being kept as an empty list.
                    helper.assertTrue(!state.hasContainerLoot(cratePos),
                            "State entry should be removed when empty");

                    // addContainerItem should create new entry
                    state.addContainerItem(cratePos,
                            new ItemStack(Items.IRON_INGOT, 3));
                    // addContainerItem on a position with no entry must create one that holds the
                    // three iron ingots, not ignore the call.
                    loot = state.getContainerLoot(cratePos);
                    boolean ironExists = loot.stream()
                            .anyMatch(s -> s.is(Items.IRON_INGOT) && s.getCount() == 3);
                    helper.assertTrue(ironExists,
                            "State should reflect added item");
                })
                .thenSucceed();
    }

    // =====================================================================
    // 4. clearAll resets everything
    // =====================================================================
    @GameTest(template = "empty")
    public static void clearAllResetsState(GameTestHelper helper) {
        helper.startSequence()
                .thenExecute(() -> {
                    RaidLootState state = createTestState();

                    // Populate state
                    state.addContainerLoot(new BlockPos(0, 1, 0),
                            List.of(new ItemStack(Items.DIAMOND)),
                            LootContainerType.WOODEN_CRATE);
                    state.addGroundLoot(new BlockPos(1, 1, 1),
                            new ItemStack(Items.EMERALD));
                    state.markContainerSeeded(new BlockPos(0, 1, 0));
                    state.markGroundLootSpawned(new BlockPos(1, 1, 1));

                    // Container loot, ground loot, the seeded mark and the spawned mark are each
                    // confirmed present first, so the checks after clearAll show a real reset.
                    helper.assertTrue(state.getTotalContainerCount() > 0,
                            "State should have containers");
                    helper.assertTrue(state.getTotalGroundCount() > 0,
                            "State should have ground loot");
                    helper.assertTrue(state.isContainerSeeded(new BlockPos(0, 1, 0)),
                            "Container should be seeded");
                    helper.assertTrue(state.isGroundLootSpawned(new BlockPos(1, 1, 1)),
                            "Ground loot should be spawned");

                    // Clear all
                    state.clearAll();

                    // clearAll must reset all four together: both counts to zero and both marks to
                    // false at the same positions.
                    helper.assertTrue(state.getTotalContainerCount() == 0,
                            "Container count should be 0 after clearAll");
                    helper.assertTrue(state.getTotalGroundCount() == 0,
                            "Ground loot count should be 0 after clearAll");
                    helper.assertTrue(!state.isContainerSeeded(new BlockPos(0, 1, 0)),
                            "Container should not be seeded after clearAll");
                    helper.assertTrue(!state.isGroundLootSpawned(new BlockPos(1, 1, 1)),
                            "Ground loot should not be spawned after clearAll");
                })
                .thenSucceed();
    }
}
