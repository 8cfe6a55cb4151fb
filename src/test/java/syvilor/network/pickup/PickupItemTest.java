/*
 * Tests picking up a ground item by sending a pickup packet as a player through TestHost, then
 * reading where the item ended up from the player's character data. drop spawns the item on a
 * stone block beside the player. pickUp returns only the output lines the host recorded while that
 * one packet was handled. Each test gets its own player from freshPlayer, teleported 100 blocks
 * further along x than the one before, so the drops and stone blocks of different tests stay
 * apart. COUNTER and TestHost.OUTPUT are shared by all the tests.
 */
package syvilor.network.pickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.GroundLootEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** Picking up an item lying on the ground: worn if it can be, else pockets, then worn gear; refused when full or far. */
class PickupItemTest {

    /**
     * Shared by every test: incrementAndGet gives each player a unique name, and the following
     * get() reuses that same number for the teleport offset.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    /**
     * Compared by exact string through contains, so any change to the refusal packet's rendering
     * breaks the check.
     */
    private static final String FAILED = "[payload] syvilor:pickup_failed PickupFailedPacket[]";

    private static ServerPlayer freshPlayer() {
        ServerPlayer player = TestHost.join("Picker" + COUNTER.incrementAndGet());
        // The nth player lands at x = 80000 + 100 × n, for example 80300 for the third player, at
        // the same y and z as the others.
        player.teleportTo(80_000 + 100 * COUNTER.get(), 64, 80_000);
        return player;
    }

    /** An item lying on a stone block one block from the player (dx blocks along x). */
    private static GroundLootEntity drop(ServerPlayer player, Item item, double dx) {
        ServerLevel level = player.serverLevel();
        // The stone goes at y 63 so the item spawned at y 64 rests on it; flag 3 is the usual
        // setBlock update flags (neighbour update plus client sync).
        level.setBlock(BlockPos.containing(player.getX() + dx, 63, player.getZ()), Blocks.STONE.defaultBlockState(), 3);
        GroundLootEntity loot = new GroundLootEntity(level, player.getX() + dx, 64, player.getZ(), new ItemStack(item));
        // addFreshEntity returns false when the level rejects the entity, so asserting here keeps
        // later onGround checks meaningful.
        assertTrue(level.addFreshEntity(loot));
        return loot;
    }

    private static List<String> pickUp(ServerPlayer player, GroundLootEntity loot) {
        // Recording the size first means only lines added by this packet are returned; List.copyOf
        // snapshots them because subList is a live view of a list that keeps growing.
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, new PickupItemPacket(loot.getId()));
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    private static CharacterData character(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER);
    }

    private static PocketInventory pockets(ServerPlayer player) {
        return character(player).getPocketInventory();
    }

    private static boolean holds(PlacedItem placed, Item item) {
        // Null-safe, so an empty slot or pocket just reads as false.
        return placed != null && placed.getItem().getStack().is(item);
    }

    private static boolean onGround(GroundLootEntity loot) {
        // True only while the level still resolves the id to this very instance; after the pickup
        // removes the entity the lookup no longer returns it.
        return loot.level().getEntity(loot.getId()) == loot;
    }

    @Test
    void anItemOnTheGroundGoesIntoAPocketAndLeavesTheGround() {
        ServerPlayer player = freshPlayer();
        GroundLootEntity loot = drop(player, ModItems.BANDAGE.get(), 1);

        List<String> sent = pickUp(player, loot);
        assertTrue(holds(pockets(player).getItem(0), ModItems.BANDAGE.get()));
        assertFalse(onGround(loot));
        // The pocket sync payload is matched by prefix only, since the rest of the line carries
        // the serialised contents.
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_pocket_inventory ")), sent.toString());
    }

    @Test
    void wearableGearIsPutOnWhileItsSlotIsFreeAndPocketedOnceItIsTaken() {
        ServerPlayer player = freshPlayer();
        pickUp(player, drop(player, ModItems.COMTAC_2.get(), 1));
        // The earpiece goes straight into its equipment slot, and pocket 0 must stay empty to show
        // it was not also pocketed.
        assertTrue(holds(character(player).getEquippedItem(EquipmentSlotType.EARPIECE), ModItems.COMTAC_2.get()));
        assertNull(pockets(player).getItem(0));

        // The second drop lies on the other side at dx -1 so it does not share the first drop's
        // block; it is expected in pocket 0 while the earpiece stays as it was.
        pickUp(player, drop(player, ModItems.RAZOR.get(), -1));
        assertTrue(holds(character(player).getEquippedItem(EquipmentSlotType.EARPIECE), ModItems.COMTAC_2.get()));
        assertTrue(holds(pockets(player).getItem(0), ModItems.RAZOR.get()));
    }

    @Test
    void withFullPocketsAndNoGearThePickupFailsAndAWornRigThenTakesIt() {
        ServerPlayer player = freshPlayer();
        for (int i = 0; i < PocketInventory.POCKET_COUNT; i++) {
            // Each pocket is filled through its own index with a 1×1 splint at 0,0, leaving no
            // free pocket.
            pockets(player).setItem(i, new PlacedItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1), 0, 0));
        }
        GroundLootEntity loot = drop(player, ModItems.BANDAGE.get(), 1);

        List<String> sent = pickUp(player, loot);
        assertTrue(sent.contains(FAILED), sent.toString());
        // The refused loot entity is kept and is picked up again further down once a rig is worn.
        assertTrue(onGround(loot), "the item stays on the ground");
        for (int i = 0; i < PocketInventory.POCKET_COUNT; i++) {
            assertTrue(holds(pockets(player).getItem(i), ModItems.SPLINT.get()));
        }

        ItemStack rig = new ItemStack(ModItems.POYAS_RIG.get());
        // The rig is put into the TACTICAL_RIG slot directly rather than by a packet, so the
        // second pickup has only the rig as room.
        character(player).getSlot(EquipmentSlotType.TACTICAL_RIG).setItem(new PlacedItem(new GridItem(rig, 1, 1), 0, 0));
        sent = pickUp(player, loot);
        assertFalse(sent.contains(FAILED));
        assertFalse(onGround(loot));
        RigItem rigItem = (RigItem) rig.getItem();
        // The rig's contents are read back from its stack data through RigUtils, using the rig
        // item's own grid size; the bandage must be the only entry.
        GridInventory rigGrid = RigUtils.getInventory(rig, rigItem.getGridWidth(), rigItem.getGridHeight(),
                player.registryAccess());
        assertEquals(1, rigGrid.getItems().size());
        assertTrue(rigGrid.getItems().get(0).getItem().getStack().is(ModItems.BANDAGE.get()));
    }

    @Test
    void anItemOutOfReachIsLeftWithoutAReply() {
        ServerPlayer player = freshPlayer();
        // dx 3 puts the item out of reach, and the expected reply is no output at all, not even
        // the refusal packet.
        GroundLootEntity loot = drop(player, ModItems.BANDAGE.get(), 3);

        List<String> sent = pickUp(player, loot);
        assertEquals(List.of(), sent);
        assertTrue(onGround(loot));
        assertNull(pockets(player).getItem(0));

        // Moving 2 blocks along x leaves the same item 1 block away, so the retry succeeds on the
        // very entity that was refused.
        player.teleportTo(player.getX() + 2, player.getY(), player.getZ());
        pickUp(player, loot);
        assertFalse(onGround(loot));
        assertNotNull(pockets(player).getItem(0));
        assertSame(ModItems.BANDAGE.get(), pockets(player).getItem(0).getItem().getStack().getItem());
    }
}
