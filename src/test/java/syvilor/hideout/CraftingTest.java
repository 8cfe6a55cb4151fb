/*
 * Drives hideout crafting end to end through the test host. A player joins, the workbench level is
 * set, and recipe materials are put in the stash with the shared helpers from HideoutUpgradeTest;
 * a CraftItemPacket then starts a job. Time passes by ticking the server. finishJobs moves job end
 * times into the past by round-tripping the hideout data through NBT, so a one-minute craft can
 * complete within a few ticks. Lines captured from TestHost.OUTPUT show which sync payloads
 * reached the player. The second test swaps the crafting config JSON and restores it afterwards,
 * so later tests keep the stock recipes.
 */
package syvilor.hideout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.hideout.HideoutUpgradeTest.count;
import static syvilor.hideout.HideoutUpgradeTest.give;
import static syvilor.hideout.HideoutUpgradeTest.hideout;
import static syvilor.hideout.HideoutUpgradeTest.stash;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.network.hideout.CraftItemPacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillXpRules;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;

/** A craft started through the craft payload is delivered to the stash once its time is up, and trains the crafter. */
class CraftingTest {

    /** The wall clock passes the jobs' end, as it does while the player waits or is away. */
    private static void finishJobs(ServerPlayer player) {
        // The jobs are only reached through the saved form. The hideout is saved to NBT, every
        // entry of the craftJobs list is rewritten, and the tag is loaded back so the live
        // HideoutData picks up the new end times.
        CompoundTag tag = hideout(player).save(player.registryAccess());
        ListTag jobs = tag.getList("craftJobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < jobs.size(); i++) {
            // One millisecond before now makes every job due on the next tick, whatever its recipe
            // duration.
            jobs.getCompound(i).putLong("endTimeMs", System.currentTimeMillis() - 1);
        }
        hideout(player).load(tag, player.registryAccess());
    }

    private static List<String> seconds(int n) {
        // Marks where the output log stands, so only lines written during these ticks are
        // returned.
        int before = TestHost.OUTPUT.size();
        // Twenty server ticks per second, so seconds(1) runs 20 ticks.
        for (int i = 0; i < n * 20; i++) TestHost.get().tick();
        // A copy, so output written later does not change the list the caller inspects.
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    @Test
    void aFinishedCraftLandsInTheStashAndOneThatDoesNotFitWaitsForRoom() {
        ServerPlayer player = TestHost.join("HideoutCrafter");
        hideout(player).setModuleLevel(HideoutModuleType.WORKBENCH, 1);
        give(player, ModItems.METAL_SPARE_PARTS, 2);
        give(player, ModItems.BOLTS, 2);
        give(player, ModItems.WEAPON_PARTS, 1);

        // The stash holds exactly what this recipe is expected to consume: after the packet one
        // job runs and the stash is empty.
        TestHost.sendAs(player, new CraftItemPacket("wb_ak74_mag"));
        assertEquals(1, hideout(player).getCraftJobs().size());
        assertTrue(stash(player).getItems().isEmpty(), "the materials are taken");
        // One second of ticks is far short of the recipe time, so the job must still be listed.
        seconds(1);
        assertEquals(1, hideout(player).getCraftJobs().size(), "a minute's craft is still running");

        // Every cell taken: the finished magazine has nowhere to go.
        GridInventory grid = stash(player);
        // The amount grows with the cell count, so the deposit covers the whole grid whatever its
        // size; the assert checks the deposit itself succeeded.
        assertTrue(grid.addUsd(50_000 * grid.getWidth() * grid.getHeight()));
        // The job is made due only now, so the next second of ticks tests the full-stash case
        // rather than the running case.
        finishJobs(player);
        seconds(1);
        // A finished job that cannot be placed stays in the list instead of being dropped, and no
        // magazine appears.
        assertEquals(1, hideout(player).getCraftJobs().size(), "the job waits");
        assertEquals(0, count(player, ModItems.AK74_MAG_30));

        // Freeing the stash is the only change; the waiting job is expected to deliver on the next
        // ticks without being sent again.
        grid.clear();
        List<String> sent = seconds(1);
        assertEquals(1, count(player, ModItems.AK74_MAG_30));
        assertTrue(hideout(player).getCraftJobs().isEmpty());
        // Experience is granted per delivered craft, so a fresh player holds exactly one award in
        // each skill.
        assertEquals(SkillXpRules.CRAFTING_PER_CRAFT, player.getData(ModAttachments.SKILLS).getXp(Skill.CRAFTING));
        assertEquals(SkillXpRules.HIDEOUT_PER_CRAFT, player.getData(ModAttachments.SKILLS).getXp(Skill.HIDEOUT_MANAGEMENT));
        assertEquals("wb_ak74_mag", hideout(player).getLastCompletedCraftRecipe(HideoutModuleType.WORKBENCH));
        // The delivery sends both a stash sync and a hideout sync; the captured lines serve as the
        // failure message.
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_stash")), sent.toString());
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_hideout ")), sent.toString());
    }

    // A recipe entry missing a field drops that entry only: the override after it still holds.
    @Test
    void aMalformedRecipeOverrideDropsOnlyThatRecipe() {
        TestHost.get();
        // The current config as JSON, kept so the finally block can put it back.
        String before = CraftingConfigManager.toJson();
        try {
            // The first entry has only an id; the second is a complete override that disables
            // wb_mp5_mag.
            CraftingConfigManager.loadFromJson("{\"recipes\": [{\"id\": \"broken\"}, {\"id\": \"wb_mp5_mag\","
                    + " \"enabled\": false, \"module\": \"workbench\", \"moduleLevel\": 1, \"durationSeconds\": 60,"
                    + " \"inputs\": [], \"outputItemId\": \"syvilor:bolts\", \"outputCount\": 1}]}");
            // A null resolve means the disabling override was applied, so the broken entry before
            // it did not abort the whole load.
            assertNull(CraftingConfigManager.resolve("wb_mp5_mag"), "the disabled override is kept");
        } finally {
            // Restored even when the assert fails, because the config is shared with every later
            // test on the same host.
            CraftingConfigManager.loadFromJson(before);
        }
    }
}
