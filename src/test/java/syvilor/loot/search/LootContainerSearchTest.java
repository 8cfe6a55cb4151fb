/*
 * Tests searching placed loot container blocks through the open, take, put and move payloads. Each
 * test places a box at a new far-off position in the overworld, fills its grid directly, and joins
 * a new player standing beside it. Opening starts a timed search, whose progress shows as
 * search_started, search_slot_reveal and open_loot_container payload lines about that position.
 * Time passes by ticking the server, and the helpers collect the lines written meanwhile and count
 * those about one box. Checks then read the box grid, the player's pocket slots and skill
 * experience to see what each payload changed.
 */
package syvilor.loot.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.blocks.loot.LootContainerBlock;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.network.lootcontainer.MoveContainerItemPacket;
import syvilor.network.lootcontainer.OpenLootContainerBlockPacket;
import syvilor.network.lootcontainer.PutContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerItemPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillXpRules;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** Searching a placed loot container block, then taking its items and putting items back. */
class LootContainerSearchTest {

    /**
     * One counter serves both positions and player names, so every call to either gets a value no
     * earlier call used.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** A 3x3 ammo box placed far from the other tests, holding a bandage at 0,0 and a tourniquet at 2,2. */
    private static LootContainerBlockEntity placeBox(BlockPos pos) {
        // Flag 3 updates neighbours and sends the change to clients. The block entity exists after
        // this call, so the cast below can read it at once.
        TestHost.get().server.overworld().setBlock(pos, ModBlocks.WOODEN_AMMO_BOX.get().defaultBlockState(), 3);
        LootContainerBlockEntity box =
                (LootContainerBlockEntity) TestHost.get().server.overworld().getBlockEntity(pos);
        put(box.getInventory(), ModItems.BANDAGE.get(), 0, 0);
        put(box.getInventory(), ModItems.TOURNIQUET.get(), 2, 2);
        return box;
    }

    private static BlockPos freshPos() {
        // Boxes sit 100 blocks apart along x starting from 50 100, so one test's searcher is never
        // within reach of another test's box; playerAt also draws from the counter, which widens
        // the gaps further.
        return new BlockPos(50_000 + 100 * COUNTER.incrementAndGet(), 64, 50_000);
    }

    private static ServerPlayer playerAt(BlockPos pos) {
        ServerPlayer player = TestHost.join("Searcher" + COUNTER.incrementAndGet());
        standBeside(player, pos);
        return player;
    }

    private static void standBeside(ServerPlayer player, BlockPos pos) {
        // Centred on the block's x and half a block past its far z face, close enough to pass the
        // reach checks used below.
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5);
    }

    private static void put(GridInventory inv, Item item, int x, int y) {
        // Every test item is 1x1 and placed at an exact cell; a failed placement fails the test at
        // once.
        assertTrue(inv.placeItem(new PlacedItem(new GridItem(new ItemStack(item), 1, 1), x, y)));
    }

    private static PocketInventory pockets(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER).getPocketInventory();
    }

    /**
     * False for an empty slot as well as for a different item.
     */
    private static boolean inPocket(ServerPlayer player, int slot, Item item) {
        PlacedItem placed = pockets(player).getItem(slot);
        return placed != null && placed.getItem().getStack().is(item);
    }

    /** The payload lines sent while {@code action} ran. */
    private static List<String> sentDuring(Runnable action) {
        int before = TestHost.OUTPUT.size();
        action.run();
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    /** How many payloads of this type about the box at {@code pos} are among the lines. */
    private static long count(List<String> lines, String type, BlockPos pos) {
        // Matches the payload id followed by a space, so ids sharing a prefix are not counted, and
        // requires the position text, so payloads about another box are skipped.
        return lines.stream()
                .filter(l -> l.startsWith("[payload] syvilor:" + type + " ") && l.contains(pos.toString()))
                .count();
    }

    private static boolean any(List<String> lines, String type, BlockPos pos) {
        return count(lines, type, pos) > 0;
    }

    private static List<String> ticks(int n) {
        return sentDuring(() -> {
            for (int i = 0; i < n; i++) TestHost.get().tick();
        });
    }

    /**
     * Null for an empty cell.
     */
    private static Item itemAt(LootContainerBlockEntity box, int x, int y) {
        PlacedItem placed = box.getInventory().getItemAt(x, y);
        return placed == null ? null : placed.getItem().getStack().getItem();
    }

    private static int xp(ServerPlayer player, Skill skill) {
        return player.getData(ModAttachments.SKILLS).getXp(skill);
    }

    @Test
    void aSearchRevealsTheItemsOneByOneThenOpensTheBoxToTakeFromAndPutInto() {
        BlockPos pos = freshPos();
        LootContainerBlockEntity box = placeBox(pos);
        ServerPlayer player = playerAt(pos);

        // Opening starts the search but reveals nothing and does not open the box yet.
        List<String> sent = sentDuring(() -> TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos)));
        assertTrue(any(sent, "search_started", pos), sent.toString());
        assertFalse(any(sent, "search_slot_reveal", pos), "nothing is shown at the start");
        assertFalse(any(sent, "open_loot_container", pos));

        // 40 ticks per item: the two items show at ticks 26 and 52, the box opens at 80.
        sent = ticks(26);
        // By tick 26, exactly one of the two items has shown.
        assertEquals(1, count(sent, "search_slot_reveal", pos));
        assertEquals(SkillXpRules.ATTENTION_PER_ITEM_REVEALED, xp(player, Skill.ATTENTION), "a reveal trains Attention");
        // Ticks 27 to 79: the second item shows but the box stays closed.
        sent = ticks(53);
        assertEquals(1, count(sent, "search_slot_reveal", pos));
        assertFalse(any(sent, "open_loot_container", pos));
        // Tick 80 opens the box.
        sent = ticks(1);
        assertTrue(any(sent, "open_loot_container", pos), sent.toString());
        assertEquals(SkillXpRules.SEARCH_PER_CONTAINER, xp(player, Skill.SEARCH), "the finished search trains Search");

        // Takes the tourniquet from cell 2,2 into pocket slot 1.
        TestHost.sendAs(player, new TakeContainerItemPacket(pos, 2, 2, "POCKET", 1, 0));
        assertTrue(inPocket(player, 1, ModItems.TOURNIQUET.get()));
        // Two reveals plus one looted item: the experience adds up across the search and the take.
        assertEquals(2 * SkillXpRules.ATTENTION_PER_ITEM_REVEALED + SkillXpRules.ATTENTION_PER_ITEM_LOOTED,
                xp(player, Skill.ATTENTION), "so does looting an item");
        assertNull(box.getInventory().getItemAt(2, 2));

        // Puts the pocket item back into cell 1,1, which the finished search left empty.
        sent = sentDuring(() -> TestHost.sendAs(player, new PutContainerItemPacket(pos, "POCKET", 1, 0, 1, 1)));
        assertTrue(any(sent, "open_loot_container", pos), "the box is shown again with the item in it");
        assertSame(ModItems.TOURNIQUET.get(), itemAt(box, 1, 1));
        assertNull(pockets(player).getItem(1));

        // Searched once, the box opens at once for this player.
        sent = sentDuring(() -> TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos)));
        assertTrue(any(sent, "open_loot_container", pos));
        assertFalse(any(sent, "search_started", pos));
    }

    @Test
    void everyKindOfContainerHoldsLootFromItsTableWhenFirstSearched() {
        List<String> empty = new ArrayList<>();
        int kinds = 0;
        // Walks every registered block, keeps only loot containers and places each at its own
        // position.
        for (var holder : ModBlocks.BLOCKS.getEntries()) {
            if (!(holder.get() instanceof LootContainerBlock block)) continue;
            kinds++;
            BlockPos pos = freshPos();
            TestHost.get().server.overworld().setBlock(pos, ((Block) block).defaultBlockState(), 3);
            LootContainerBlockEntity box =
                    (LootContainerBlockEntity) TestHost.get().server.overworld().getBlockEntity(pos);
            ServerPlayer player = playerAt(pos);

            List<String> sent = sentDuring(() -> TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos)));
            assertTrue(any(sent, "search_started", pos), sent.toString());
            // The type name of every container that came up empty is collected, so a failure lists
            // them all instead of stopping at the first.
            if (box.getInventory().getItems().isEmpty()) empty.add(block.getContainerType().name());
        }
        // Guards the loop itself: 26 loot container blocks are expected to be registered.
        assertEquals(26, kinds, "every container type but the plastic suitcase has a block");
        assertEquals(List.of(), empty);
    }

    @Test
    void anItemCannotBeTakenBeforeItIsRevealedNorPutIntoAHiddenCell() {
        BlockPos pos = freshPos();
        LootContainerBlockEntity box = placeBox(pos);
        ServerPlayer player = playerAt(pos);
        // Pocket slot 3 holds a hemostat to try putting into the box.
        pockets(player).setItem(3, new PlacedItem(new GridItem(new ItemStack(ModItems.HEMOSTAT.get()), 1, 1), 0, 0));

        TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos));
        // A take at tick 0, before any reveal, leaves the bandage in the box and pocket slot 0
        // empty.
        TestHost.sendAs(player, new TakeContainerItemPacket(pos, 0, 0, "POCKET", 0, 0));
        assertNull(pockets(player).getItem(0), "not yet revealed");
        assertSame(ModItems.BANDAGE.get(), itemAt(box, 0, 0));

        // Cell 1,0 has not been revealed and no revealed cell is free, so the put is refused and
        // the hemostat stays in the pocket.
        TestHost.sendAs(player, new PutContainerItemPacket(pos, "POCKET", 3, 0, 1, 0));
        assertTrue(inPocket(player, 3, ModItems.HEMOSTAT.get()), "no revealed free cell: the item comes back");
        assertNull(box.getInventory().getItemAt(1, 0));

        // 26 ticks reveal the bandage at 0,0 but not yet the tourniquet.
        ticks(26);
        TestHost.sendAs(player, new TakeContainerItemPacket(pos, 0, 0, "POCKET", 0, 0));
        assertTrue(inPocket(player, 0, ModItems.BANDAGE.get()), "the first item is revealed");
        TestHost.sendAs(player, new TakeContainerItemPacket(pos, 2, 2, "POCKET", 1, 0));
        assertNull(pockets(player).getItem(1), "the second one is still hidden");
        assertSame(ModItems.TOURNIQUET.get(), itemAt(box, 2, 2));

        // The cell the revealed item left is free to put into; a hidden target is redirected there.
        TestHost.sendAs(player, new PutContainerItemPacket(pos, "POCKET", 3, 0, 1, 2));
        assertSame(ModItems.HEMOSTAT.get(), itemAt(box, 0, 0));
        assertNull(box.getInventory().getItemAt(1, 2));
    }

    @Test
    void aSearcherWhoStepsAwayIsStoppedAndLaterResumesWhereTheyLeftOff() {
        BlockPos pos = freshPos();
        placeBox(pos);
        ServerPlayer player = playerAt(pos);

        TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos));
        // Past the first reveal at tick 26, so one item is already found when the player moves.
        ticks(30);
        // A step of one block along x stops the search on the next tick.
        player.teleportTo(player.getX() + 1, player.getY(), player.getZ());
        List<String> sent = ticks(1);
        // The cancellation names the box position and the reason moved.
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:search_cancelled ")
                && l.contains("pos=" + pos + ", reason=moved]")),
                sent.toString());
        // Sixty more ticks bring the total past the 80 a full search needs, yet the box does not
        // open.
        assertFalse(any(ticks(60), "open_loot_container", pos), "a stopped search does not open the box");

        // Back beside it: the item already found shows at once and only the other one is left.
        standBeside(player, pos);
        // Reopening reports the item already found right away, with the open itself.
        sent = sentDuring(() -> TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos)));
        assertEquals(1, count(sent, "search_slot_reveal", pos));
        // The remaining item shows 20 ticks later, half of its 40.
        sent = ticks(20);
        assertEquals(1, count(sent, "search_slot_reveal", pos), "the one left shows halfway through its 40 ticks");
        assertFalse(any(sent, "open_loot_container", pos));
        // Another 20 ticks finish the search: 40 ticks after resuming rather than 80.
        assertTrue(any(ticks(20), "open_loot_container", pos));
    }

    @Test
    void aBoxOutOfReachIsNeitherSearchedNorLooted() {
        BlockPos pos = freshPos();
        LootContainerBlockEntity box = placeBox(pos);
        ServerPlayer player = playerAt(pos);
        // Three blocks further along z than standBeside, and the open is refused from there.
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5);

        List<String> sent = sentDuring(() -> TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos)));
        assertFalse(any(sent, "search_started", pos));
        // Even 100 ticks later nothing opens, so no search was started in the background.
        assertFalse(any(ticks(100), "open_loot_container", pos));

        // Searched from close by, then taking from a distance is refused.
        standBeside(player, pos);
        TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos));
        // 80 ticks beside the box complete the search.
        assertTrue(any(ticks(80), "open_loot_container", pos));
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5);
        // The same take that works close by is refused at this distance, leaving the bandage in
        // the box.
        TestHost.sendAs(player, new TakeContainerItemPacket(pos, 0, 0, "POCKET", 0, 0));
        assertNull(pockets(player).getItem(0));
        assertSame(ModItems.BANDAGE.get(), itemAt(box, 0, 0));
    }

    @Test
    void aSecondPlayerCannotSearchTheBoxDuringAnotherSearchButSearchesItThemselvesAfter() {
        BlockPos pos = freshPos();
        placeBox(pos);
        ServerPlayer first = playerAt(pos);
        ServerPlayer second = playerAt(pos);
        // The second player stands on another side of the box, also within reach.
        second.teleportTo(pos.getX() - 0.5, pos.getY(), pos.getZ() + 0.5);

        TestHost.sendAs(first, new OpenLootContainerBlockPacket(pos));
        // Ten ticks into the first player's search.
        ticks(10);
        List<String> sent = sentDuring(() -> TestHost.sendAs(second, new OpenLootContainerBlockPacket(pos)));
        // While another search runs, the second player's open starts nothing and opens nothing.
        assertFalse(any(sent, "search_started", pos), sent.toString());
        assertFalse(any(sent, "open_loot_container", pos));

        // 70 more ticks bring the first search to 80, and the box opens for the first player.
        assertTrue(any(ticks(70), "open_loot_container", pos), "the first search runs on to the end");

        // The first search does not count for the second player, who must search too.
        sent = sentDuring(() -> TestHost.sendAs(second, new OpenLootContainerBlockPacket(pos)));
        // A finished search counts only for the player who ran it, so the second player starts a
        // search of their own.
        assertTrue(any(sent, "search_started", pos), sent.toString());
        assertTrue(any(ticks(80), "open_loot_container", pos));
    }

    @Test
    void takingIntoFullPocketsFailsAndLeavesTheItemInTheBox() {
        BlockPos pos = freshPos();
        LootContainerBlockEntity box = placeBox(pos);
        ServerPlayer player = playerAt(pos);
        // Pocket slots 0 to 3 are filled with splints, leaving no free slot for the take.
        for (int i = 0; i < 4; i++) {
            pockets(player).setItem(i, new PlacedItem(new GridItem(new ItemStack(ModItems.SPLINT.get()), 1, 1), 0, 0));
        }
        TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos));
        assertTrue(any(ticks(80), "open_loot_container", pos));

        List<String> sent = sentDuring(() -> TestHost.sendAs(player, new TakeContainerItemPacket(pos, 0, 0, "POCKET", 0, 0)));
        // The exact pickup_failed line with an empty record is expected.
        assertTrue(sent.contains("[payload] syvilor:pickup_failed PickupFailedPacket[]"), sent.toString());
        assertSame(ModItems.BANDAGE.get(), itemAt(box, 0, 0));
        assertNotNull(pockets(player).getItem(0));
        assertTrue(inPocket(player, 0, ModItems.SPLINT.get()));
    }

    // Moving rounds onto a stack with room for part of them leaves the rest where they were.
    @Test
    void aStackMovedOntoAnotherWithRoomForPartKeepsTheRestInItsCell() {
        BlockPos pos = freshPos();
        TestHost.get().server.overworld().setBlock(pos, ModBlocks.WOODEN_AMMO_BOX.get().defaultBlockState(), 3);
        LootContainerBlockEntity box =
                (LootContainerBlockEntity) TestHost.get().server.overworld().getBlockEntity(pos);
        // 60 rounds at 0,0 and 10 at 1,0, both the same ammunition type.
        assertTrue(box.getInventory().placeItem(new PlacedItem(
                new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 60), 1, 1), 0, 0)));
        assertTrue(box.getInventory().placeItem(new PlacedItem(
                new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 10), 1, 1), 1, 0)));
        ServerPlayer player = playerAt(pos);
        TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos));
        assertTrue(any(ticks(80), "open_loot_container", pos));

        // Moving the 10-round stack from 1,0 onto 0,0 fills that stack to 64, so only 4 rounds
        // move: 60 + 4 = 64 and 10 − 4 = 6 stay at 1,0.
        TestHost.sendAs(player, new MoveContainerItemPacket(pos, 1, 0, 0, 0));
        assertEquals(64, box.getInventory().getItemAt(0, 0).getItem().getStack().getCount());
        assertNotNull(box.getInventory().getItemAt(1, 0), "the 6 left over are not lost");
        assertEquals(6, box.getInventory().getItemAt(1, 0).getItem().getStack().getCount());
    }

    // A put that merges only part of a stack into a full box shows the box and the player what changed.
    @Test
    void aPutMergedOnlyInPartIntoAFullBoxIsShownAndTheRestComesBack() {
        BlockPos pos = freshPos();
        TestHost.get().server.overworld().setBlock(pos, ModBlocks.WOODEN_AMMO_BOX.get().defaultBlockState(), 3);
        LootContainerBlockEntity box =
                (LootContainerBlockEntity) TestHost.get().server.overworld().getBlockEntity(pos);
        assertTrue(box.getInventory().placeItem(new PlacedItem(
                new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 60), 1, 1), 0, 0)));
        // Bandages go at (i % 3, i / 3) for i from 1 to 8, so i = 1 gives 1,0, i = 4 gives 1,1 and
        // i = 8 gives 2,2, filling every cell but 0,0 where the rounds are.
        for (int i = 1; i < 9; i++) put(box.getInventory(), ModItems.BANDAGE.get(), i % 3, i / 3);
        ServerPlayer player = playerAt(pos);
        // Pocket slot 1 holds 10 more rounds of the same kind.
        pockets(player).setItem(1, new PlacedItem(new GridItem(new ItemStack(ModItems.AMMO_9X19_PST.get(), 10), 1, 1), 0, 0));
        TestHost.sendAs(player, new OpenLootContainerBlockPacket(pos));
        // Nine items at 40 ticks each: 9 × 40 = 360 ticks until the box opens.
        assertTrue(any(ticks(360), "open_loot_container", pos));

        // Putting the 10 rounds onto the 60 at 0,0: 4 fit and reach 64, and 6 stay in pocket slot
        // 1 because the full box has no other cell.
        List<String> sent = sentDuring(() -> TestHost.sendAs(player, new PutContainerItemPacket(pos, "POCKET", 1, 0, 0, 0)));
        assertEquals(64, box.getInventory().getItemAt(0, 0).getItem().getStack().getCount());
        assertEquals(6, pockets(player).getItem(1).getItem().getStack().getCount());
        assertTrue(any(sent, "open_loot_container", pos), "the box is shown again with the merged rounds");
    }
}
