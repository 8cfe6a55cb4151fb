/*
 * Checks admin actions on other players. Each test joins a fresh target and sends an
 * AdminActionPacket as the host's own player, who acts as the admin; act returns exactly the chat
 * and payload lines that action produced. The string argument picks a currency, an item id, a
 * trader or a kick reason, and the int argument carries the amount; a sync_stash payload shows
 * that the target was sent its changed stash.
 */
package syvilor.network.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.money.StashWallet;
import syvilor.network.admin.AdminActionPacket.AdminActionType;
import syvilor.reputation.ReputationData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

/** An admin's action on a player changes what that player keeps (money, items, level, reputation, health) or removes the player. */
class AdminActionTest {

    /**
     * Gives each target a distinct name, so no test sees another's stash or reputation.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    private static ServerPlayer target() {
        return TestHost.join("AdminTarget" + COUNTER.incrementAndGet());
    }

    /** The lines sent while the admin runs this action on the target. */
    private static List<String> act(AdminActionType action, ServerPlayer target, String argA, int intArg) {
        int before = TestHost.OUTPUT.size();
        // The second string argument is always empty here.
        TestHost.sendAs(TestHost.get().player(), new AdminActionPacket(action, target.getUUID(), argA, "", intArg));
        // The copy keeps only this action's lines, unchanged as the shared log grows.
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    private static GridInventory stash(ServerPlayer player) {
        return player.getData(ModAttachments.STASH).getStash();
    }

    private static boolean synced(List<String> sent) {
        return sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_stash "));
    }

    @Test
    void givenMoneyLandsInTheTargetsStashInItsCurrency() {
        ServerPlayer target = target();
        // An empty currency means roubles.
        assertTrue(synced(act(AdminActionType.GIVE_MONEY, target, "", 5000)), "the target sees the new stash");
        act(AdminActionType.GIVE_MONEY, target, "USD", 100);
        act(AdminActionType.GIVE_MONEY, target, "EUR", 40);
        assertEquals(5000, StashWallet.count(stash(target)));
        assertEquals(100, StashWallet.countUsd(stash(target)));
        assertEquals(40, StashWallet.countEur(stash(target)));

        // A zero or negative amount adds nothing.
        act(AdminActionType.GIVE_MONEY, target, "", 0);
        act(AdminActionType.GIVE_MONEY, target, "", -500);
        assertEquals(5000, StashWallet.count(stash(target)), "no amount, no change");
    }

    @Test
    void moneyThatDoesNotFitTellsTheAdminAndTheTargetSeesWhatLanded() {
        ServerPlayer target = target();
        // Dollars fill every cell but one.
        GridInventory stash = stash(target);
        // 50,000 dollars per cell over width × height - 1 cells fills every cell except one.
        assertTrue(stash.addUsd(50_000 * (stash.getWidth() * stash.getHeight() - 1)));

        // 1.5 million roubles meet one free cell; a million lands there, and the admin is told
        // that the remaining 500,000 did not fit.
        List<String> sent = act(AdminActionType.GIVE_MONEY, target, "", 1_500_000);
        assertTrue(sent.contains("[chat] §c[Admin] Not enough stash space"), sent.toString());
        assertEquals(1_000_000, StashWallet.count(stash), "the first million fits in the last cell");
        assertTrue(synced(sent), "the target sees the roubles that landed");
    }

    @Test
    void aGivenItemLandsInTheStashAndAnUnknownOneGivesNothing() {
        ServerPlayer target = target();
        // The item is named by its full registry id.
        assertTrue(synced(act(AdminActionType.GIVE_ITEM, target, "syvilor:bandage", 1)));
        assertEquals(1, stash(target).getItems().size());
        assertTrue(stash(target).getItems().get(0).getItem().getStack().is(ModItems.BANDAGE.get()));

        // An unknown id and a string that is not an id at all both give nothing and send no sync.
        assertFalse(synced(act(AdminActionType.GIVE_ITEM, target, "syvilor:no_such_item", 1)));
        assertFalse(synced(act(AdminActionType.GIVE_ITEM, target, "not an id", 1)));
        assertEquals(1, stash(target).getItems().size());
    }

    @Test
    void levelXpAndReputationChangeAsAskedAndTheTargetIsTold() {
        ServerPlayer target = target();
        ReputationData rep = target.getData(ModAttachments.REPUTATION);
        List<String> sent = act(AdminActionType.SET_LEVEL, target, "", 5);
        assertEquals(5, rep.getLevel());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_reputation ")), sent.toString());
        // Adding two levels to 5 gives 7 and sets the xp to the value of xpForLevel(7).
        act(AdminActionType.ADD_LEVEL, target, "", 2);
        assertEquals(7, rep.getLevel());
        assertEquals(ReputationData.xpForLevel(7), rep.getXp());
        act(AdminActionType.ADD_XP, target, "", 250);
        assertEquals(ReputationData.xpForLevel(7) + 250, rep.getXp());

        // The amount is in hundredths: 25 gives 0.25.
        act(AdminActionType.ADD_REPUTATION, target, "", 25);
        assertEquals(0.25f, rep.getReputation(), 1e-4);
        // Naming a trader puts the 150 (1.5) into that trader's reputation only.
        act(AdminActionType.ADD_REPUTATION, target, "prapor", 150);
        assertEquals(1.5f, target.getData(ModAttachments.TRADER_REPUTATION).getReputation("prapor"), 1e-4);
        assertEquals(0.25f, rep.getReputation(), 1e-4, "a trader's reputation is not the overall one");
    }

    @Test
    void healRestoresEveryBodyPart() {
        ServerPlayer target = target();
        BodyPartHpData body = target.getData(ModAttachments.BODY_PARTS);
        // One HP and a fracture on the thorax; a heal must clear both.
        body.set(BodyPart.THORAX, 1f);
        body.setFractured(BodyPart.THORAX, true);
        act(AdminActionType.HEAL, target, "", 0);
        // The attachment is read again so the checks see whatever the player holds after the heal.
        BodyPartHpData healed = target.getData(ModAttachments.BODY_PARTS);
        assertEquals(healed.totalMaxHp(), healed.totalHp());
        assertFalse(healed.isFractured(BodyPart.THORAX));
    }

    @Test
    void aKickRemovesTheTargetWithTheReasonOrADefaultOne() {
        // disconnectSink is a static hook; swapping it records every kick reason, and the finally
        // block puts it back for the other tests.
        BiConsumer<ServerPlayer, Component> sink = ServerGamePacketListenerImpl.disconnectSink;
        Map<ServerPlayer, String> kicked = new HashMap<>();
        ServerGamePacketListenerImpl.disconnectSink = (player, reason) -> kicked.put(player, reason.getString());
        try {
            ServerPlayer rude = target();
            ServerPlayer idle = target();
            act(AdminActionType.KICK, rude, "Be nice", 0);
            // An empty reason gives the default text, "Kicked by an admin".
            act(AdminActionType.KICK, idle, "", 0);
            assertEquals(Map.of(rude, "Be nice", idle, "Kicked by an admin"), kicked);
            // The kicked player is gone from the server's player list.
            assertNull(rude.server.getPlayerList().getPlayer(rude.getUUID()), "off the server");
        } finally {
            ServerGamePacketListenerImpl.disconnectSink = sink;
        }
    }
}
