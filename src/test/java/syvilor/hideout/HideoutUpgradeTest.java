/*
 * Tests hideout module upgrades sent as UpgradeHideoutModulePacket. The file also holds the
 * package-level helpers that the crafting test imports. stash and hideout read the player's
 * attachments, give adds single items sized from GridItemSizeRegistry, and count sums the matching
 * stacks in the stash. upgrade captures every output line written while the packet is handled, and
 * assertSaid looks among them for a chat line containing the given text. Each test checks the
 * refusal or success message, and checks that levels, money and items changed only when the
 * upgrade went through.
 */
package syvilor.hideout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.ModItems;
import syvilor.money.StashWallet;
import syvilor.network.hideout.UpgradeHideoutModulePacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillXpRules;

import java.util.List;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Upgrading a hideout module through the upgrade payload: refused without its materials, done with them. */
class HideoutUpgradeTest {

    /**
     * The live grid held in the player's STASH attachment; changes made through it are what the
     * server sees.
     */
    static GridInventory stash(ServerPlayer player) {
        return player.getData(ModAttachments.STASH.get()).getStash();
    }

    /**
     * The player's hideout state, which tests read and also write directly to set module levels
     * without paying for upgrades.
     */
    static HideoutData hideout(ServerPlayer player) {
        return player.getData(ModAttachments.HIDEOUT.get());
    }

    /**
     * Adds count separate one-item stacks, each at the size the registry gives its item; the test
     * fails as soon as one of them does not fit.
     */
    static void give(ServerPlayer player, Supplier<? extends Item> item, int count) {
        for (int i = 0; i < count; i++) {
            ItemStack stack = new ItemStack(item.get());
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
            assertTrue(stash(player).addItem(new GridItem(stack, size.width(), size.height())));
        }
    }

    /**
     * Sums stack counts rather than entries, so one stack of three and three single items both
     * count as 3; other item types are ignored.
     */
    static int count(ServerPlayer player, Supplier<? extends Item> item) {
        return stash(player).getItems().stream().map(p -> p.getItem().getStack())
                .filter(s -> s.is(item.get())).mapToInt(ItemStack::getCount).sum();
    }

    /** Sends the upgrade request and returns what the player was sent in reply. */
    private static List<String> upgrade(ServerPlayer player, HideoutModuleType module) {
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, new UpgradeHideoutModulePacket(module.getSerializedName()));
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    /**
     * Only chat lines count, matched by substring, and the whole reply becomes the failure
     * message.
     */
    private static void assertSaid(List<String> reply, String text) {
        assertTrue(reply.stream().anyMatch(l -> l.startsWith("[chat] ") && l.contains(text)), reply.toString());
    }

    @Test
    void aModuleIsBuiltOnlyOnceTheStashHoldsAllItsMaterialsWhichAreThenTaken() {
        ServerPlayer player = TestHost.join("HideoutBuilder");
        // Security level 1: 5000 roubles, 2 bolts, 2 packs of nails.
        stash(player).addRubles(5000);
        give(player, ModItems.BOLTS, 2);
        // Only one of the two packs of nails is given, so this first attempt falls short by one
        // item.
        give(player, ModItems.PACK_OF_NAILS, 1);

        // The refusal must leave the level at 0 and take neither the 5000 roubles nor the bolts.
        assertSaid(upgrade(player, HideoutModuleType.SECURITY), "Insufficient materials");
        assertEquals(0, hideout(player).getModuleLevel(HideoutModuleType.SECURITY));
        assertEquals(5000, StashWallet.count(stash(player)));
        assertEquals(2, count(player, ModItems.BOLTS));

        // The second pack completes the list, so the same request now succeeds.
        give(player, ModItems.PACK_OF_NAILS, 1);
        List<String> reply = upgrade(player, HideoutModuleType.SECURITY);
        assertSaid(reply, "Security upgraded to level 1");
        assertTrue(reply.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_hideout ")));
        assertEquals(1, hideout(player).getModuleLevel(HideoutModuleType.SECURITY));
        // Money and materials are both consumed, leaving nothing in the stash.
        assertTrue(stash(player).getItems().isEmpty(), "the materials are taken");
        // A fresh player starts with no hideout management experience, so the total equals one
        // upgrade's award.
        assertEquals(SkillXpRules.HIDEOUT_PER_UPGRADE, player.getData(ModAttachments.SKILLS).getXp(Skill.HIDEOUT_MANAGEMENT));
    }

    @Test
    void anUpgradeIsRefusedWhileAPrerequisiteSkillOrTraderLoyaltyIsMissingAndTakesNothing() {
        ServerPlayer player = TestHost.join("HideoutGates");
        // Ample money and a stock of items, so the gate each check names stands out as the
        // refusal.
        stash(player).addRubles(1_000_000);
        give(player, ModItems.SPARK_PLUG, 1);
        give(player, ModItems.CORRUGATED_HOSE, 1);
        give(player, ModItems.PACK_OF_SCREWS, 3);
        give(player, ModItems.METAL_SPARE_PARTS, 2);
        give(player, ModItems.PHASE_CONTROL_RELAY, 2);
        give(player, ModItems.CAR_BATTERY, 1);
        // Number of stash entries before the attempts, compared at the end to show that no refusal
        // took anything.
        int items = stash(player).getItems().size();

        // Building the generator needs security at level 1.
        assertSaid(upgrade(player, HideoutModuleType.GENERATOR), "Requires: Security Lv.1");
        // Security level 2 needs endurance skill level 2.
        hideout(player).setModuleLevel(HideoutModuleType.SECURITY, 1);
        assertSaid(upgrade(player, HideoutModuleType.SECURITY), "Requires Endurance Lv.2");
        // Generator level 3 needs the mechanic at loyalty level 2.
        hideout(player).setModuleLevel(HideoutModuleType.SECURITY, 2);
        // Levels are set directly rather than upgraded, so no money or materials are spent
        // reaching the starting state.
        hideout(player).setModuleLevel(HideoutModuleType.GENERATOR, 2);
        assertSaid(upgrade(player, HideoutModuleType.GENERATOR), "Requires Mechanic LL2");
        // A module at its highest level goes no further.
        hideout(player).setModuleLevel(HideoutModuleType.STASH, 4);
        assertSaid(upgrade(player, HideoutModuleType.STASH), "already at max level");

        assertEquals(2, hideout(player).getModuleLevel(HideoutModuleType.SECURITY));
        assertEquals(2, hideout(player).getModuleLevel(HideoutModuleType.GENERATOR));
        // The money is checked exactly: none of the four refusals charged anything.
        assertEquals(1_000_000, StashWallet.count(stash(player)));
        assertEquals(items, stash(player).getItems().size());
    }

    @Test
    void upgradingTheStashModuleAddsFourteenRowsToTheStash() {
        ServerPlayer player = TestHost.join("HideoutStash");
        stash(player).addRubles(250_000);
        // A new player's stash starts 30 rows high.
        assertEquals(30, stash(player).getHeight());

        // The reply names level 2, so the stash module moves from 1 to 2 with this single upgrade.
        assertSaid(upgrade(player, HideoutModuleType.STASH), "Stash upgraded to level 2");
        // 30 + 14 = 44 rows after the upgrade.
        assertEquals(44, stash(player).getHeight());
        // The wallet is emptied, the whole 250 000 going to this upgrade.
        assertEquals(0, StashWallet.count(stash(player)));
    }
}
