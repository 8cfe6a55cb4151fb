/*
 * Tests quests through QuestActionPacket, sent as a fresh player. Each test checks the quest
 * status in the QUESTS attachment, the stash contents, the stash money from StashWallet and the
 * reputation xp. put places one stack at a given stash cell and can flag it as found in raid.
 * countOf adds up stack counts, so partial handovers show up. Each test uses a new player, so
 * every quest starts in its initial state, and a quest must be accepted before any turn-in can
 * succeed.
 */
package syvilor.network.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.money.StashWallet;
import syvilor.quest.QuestProgress.Status;
import syvilor.reputation.ReputationData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Quests through QuestActionPacket: accept, turn in only once the objectives are met, rewards and handover. */
class QuestTurnInTest {

    /**
     * Only makes player names unique across tests.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private static ServerPlayer freshPlayer() {
        return TestHost.join("QuestPlayer" + PLAYERS.incrementAndGet());
    }

    private static Status status(ServerPlayer player, String questId) {
        // Reads the status straight off the player's quest map; the quest ids used here are
        // expected to exist there.
        return player.getData(ModAttachments.QUESTS).get(questId).getStatus();
    }

    private static PlacedItem put(ServerPlayer player, Item item, int count, boolean foundInRaid, int x, int y) {
        ItemStack stack = new ItemStack(item, count);
        // A bought item is left without the IN_RAID component at all, instead of being set to
        // false.
        if (foundInRaid) stack.set(ModDataComponents.IN_RAID.get(), true);
        PlacedItem placed = new PlacedItem(new GridItem(stack, 1, 1), x, y);
        // The assertion fails the test if the cell is occupied, instead of leaving the item
        // silently out of the stash.
        assertTrue(player.getData(ModAttachments.STASH).getStash().placeItem(placed));
        return placed;
    }

    private static int countOf(GridInventory stash, Item item) {
        // Sums stack sizes rather than counting placements, so one stack of 3 nuts counts as 3.
        return stash.getItems().stream().map(p -> p.getItem().getStack())
                .filter(st -> st.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    private static void act(ServerPlayer player, String questId, int action) {
        TestHost.sendAs(player, new QuestActionPacket(questId, action));
    }

    @Test
    void aQuestIsAcceptedThenTurnedInOnceItsItemsAreInTheStash() {
        ServerPlayer player = freshPlayer();
        GridInventory stash = player.getData(ModAttachments.STASH).getStash();
        assertEquals(Status.AVAILABLE, status(player, "therapist_supplies"));

        int before = TestHost.OUTPUT.size();
        act(player, "therapist_supplies", QuestActionPacket.ACTION_ACCEPT);
        assertEquals(Status.ACTIVE, status(player, "therapist_supplies"));
        // This subList view is read straight away, before any later packet can add lines to
        // OUTPUT.
        List<String> sent = TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_quests ")), sent.toString());

        // Nothing handed over yet: refused.
        act(player, "therapist_supplies", QuestActionPacket.ACTION_TURN_IN);
        assertEquals(Status.ACTIVE, status(player, "therapist_supplies"));

        // Two single bandages and one analgin, all found in raid, in separate cells 0,0, 1,0 and
        // 2,0 of the first row.
        put(player, ModItems.BANDAGE.get(), 1, true, 0, 0);
        put(player, ModItems.BANDAGE.get(), 1, true, 1, 0);
        put(player, ModItems.ANALGIN.get(), 1, true, 2, 0);
        act(player, "therapist_supplies", QuestActionPacket.ACTION_TURN_IN);

        assertEquals(Status.COMPLETED, status(player, "therapist_supplies"));
        assertEquals(0, countOf(stash, ModItems.BANDAGE.get()) + countOf(stash, ModItems.ANALGIN.get()));
        // An exact 12000 means the fresh stash held no money before the reward was paid.
        assertEquals(12000, StashWallet.count(stash));
        assertEquals(1500, player.getData(ModAttachments.REPUTATION).getXp());

        // A completed quest cannot be turned in again, even with the items back in the stash.
        put(player, ModItems.BANDAGE.get(), 1, true, 5, 5);
        put(player, ModItems.BANDAGE.get(), 1, true, 6, 5);
        put(player, ModItems.ANALGIN.get(), 1, true, 7, 5);
        act(player, "therapist_supplies", QuestActionPacket.ACTION_TURN_IN);
        assertEquals(12000, StashWallet.count(stash));
        // All three re-added items stay, so the count is 2 bandages plus 1 analgin with no money
        // added.
        assertEquals(3, countOf(stash, ModItems.BANDAGE.get()) + countOf(stash, ModItems.ANALGIN.get()));
    }

    @Test
    void onlyFoundInRaidItemsCountAndOnlyHandoverItemsAreTaken() {
        ServerPlayer player = freshPlayer();
        GridInventory stash = player.getData(ModAttachments.STASH).getStash();

        // Bought items do not count: refused, and they stay.
        act(player, "therapist_supplies", QuestActionPacket.ACTION_ACCEPT);
        // One bought bandage and one found-in-raid bandage leave only one qualifying bandage, so
        // the turn-in is refused.
        PlacedItem bought = put(player, ModItems.BANDAGE.get(), 1, false, 0, 0);
        put(player, ModItems.BANDAGE.get(), 1, true, 1, 0);
        put(player, ModItems.ANALGIN.get(), 1, true, 2, 0);
        act(player, "therapist_supplies", QuestActionPacket.ACTION_TURN_IN);
        assertEquals(Status.ACTIVE, status(player, "therapist_supplies"));
        // The same PlacedItem object still sits at 0,0, and the found-in-raid items at 1,0 are not
        // taken by a refused turn-in either.
        assertEquals(bought, stash.getItemAt(0, 0));
        assertNotNull(stash.getItemAt(1, 0));

        // Level 3 quest: locked at level 1, so it cannot be accepted.
        act(player, "mechanic_spare_parts", QuestActionPacket.ACTION_ACCEPT);
        assertEquals(Status.LOCKED, status(player, "mechanic_spare_parts"));

        // Setting the xp to exactly xpForLevel(3) is enough to unlock the level 3 quest on the
        // next accept.
        player.getData(ModAttachments.REPUTATION).setXp(ReputationData.xpForLevel(3));
        act(player, "mechanic_spare_parts", QuestActionPacket.ACTION_ACCEPT);
        assertEquals(Status.ACTIVE, status(player, "mechanic_spare_parts"));
        PlacedItem nuts = put(player, ModItems.SCREW_NUTS.get(), 3, true, 1, 3);
        act(player, "mechanic_spare_parts", QuestActionPacket.ACTION_TURN_IN);
        assertEquals(Status.ACTIVE, status(player, "mechanic_spare_parts"), "the bolts are not found yet");
        // The refused turn-in leaves the nut stack at 3, so nothing is taken while any objective
        // is still unmet.
        assertEquals(3, nuts.getItem().getStack().getCount());

        PlacedItem bolts = put(player, ModItems.BOLTS.get(), 2, true, 0, 3);
        act(player, "mechanic_spare_parts", QuestActionPacket.ACTION_TURN_IN);

        assertEquals(Status.COMPLETED, status(player, "mechanic_spare_parts"));
        assertEquals(bolts, stash.getItemAt(0, 3), "items to find are kept");
        assertEquals(2, bolts.getItem().getStack().getCount());
        assertEquals(nuts, stash.getItemAt(1, 3), "only the two handed over are taken");
        // The nut stack keeps its cell and object and drops from 3 to 1, so only the required two
        // are taken from a larger stack.
        assertEquals(1, nuts.getItem().getStack().getCount());
    }
}
