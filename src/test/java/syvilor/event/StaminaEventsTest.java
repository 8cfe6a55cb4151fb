/*
 * Tests that a raid tick reacts to the load a player carries and to their stance, driven through
 * TestHost as a real session. Each test joins a player, sends the teleport payload to enter the
 * raid, and sets up the state to check. It then advances the server with TestHost.get().tick() and
 * reads the stamina, sprint and skill attachments. Finally it ends the match with a command naming
 * the player.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.extraction.DimensionTeleportPayload;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillXpRules;
import syvilor.stance.StanceType;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Sprinting in a raid under the load the player carries, and the skills a raid tick trains. */
class StaminaEventsTest {

    @Test
    void carriedRoundsAndWeaponModsWeighOnTheSprint() {
        ServerPlayer player = TestHost.join("Sprinter");
        // The teleport goes through the same payload handler a client would use, and the next
        // assertion confirms the player is in a raid dimension, since the load and sneak rules
        // below are checked only there.
        TestHost.sendAs(player, new DimensionTeleportPayload("customs"));
        assertTrue(RaidGameplayEvents.isRaidDimension(player.level()), "the raid started");

        // A 6Sh118 holding 45 stacks of 60 M80 rounds: 2700 rounds at 24 g, 64.8 kg.
        ItemStack pack = new ItemStack(ModItems.SIX_SH_118.get());
        BackpackItem backpack = (BackpackItem) pack.getItem();
        // The grid takes the backpack's own size, so the 45 one-by-one stacks must fit; each
        // addItem is asserted so a grid too small fails here rather than as a wrong weight later.
        GridInventory inside = new GridInventory(backpack.getGridWidth(), backpack.getGridHeight());
        for (int i = 0; i < 45; i++) {
            assertTrue(inside.addItem(new GridItem(new ItemStack(ModItems.AMMO_7_62X51_M80.get(), 60), 1, 1)));
        }
        // The grid is written back into the backpack stack so that the rounds count towards the
        // load once the stack is equipped.
        BackpackUtils.saveInventory(pack, inside, player.registryAccess());
        CharacterData character = player.getData(ModAttachments.CHARACTER);
        character.getSlot(EquipmentSlotType.BACKPACK).setItem(new PlacedItem(new GridItem(pack, 1, 1), 0, 0));

        // Over 45 kg: the sprint goes on but drains stamina half as fast again (0.75 a tick).
        player.setSprinting(true);
        // Stamina is read just before the tick, so the check measures exactly one tick's drain,
        // within a float tolerance of 0.001.
        float before = player.getData(ModAttachments.STAMINA);
        TestHost.get().tick();
        assertTrue(player.isSprinting());
        assertEquals(before - 0.75f, player.getData(ModAttachments.STAMINA), 0.001f);
        // Equality with a single tick's award holds only because a freshly joined player starts
        // with no Strength xp.
        assertEquals(SkillXpRules.STRENGTH_PER_HEAVY_TICK, player.getData(ModAttachments.SKILLS).getXp(Skill.STRENGTH),
                "a tick overweight trains Strength");

        // A 400 g scope in a pocket takes the load over 65 kg, and the sprint stops.
        character.getPocketInventory().setItem(0,
                new PlacedItem(new GridItem(new ItemStack(ModItems.PU_SCOPE_3_5X.get()), 1, 1), 0, 0));
        // 64.8 kg plus the 0.4 kg scope is 65.2 kg, just past the 65 kg limit.
        TestHost.get().tick();
        assertFalse(player.isSprinting());

        // Strength raises the carry capacity: the same load no longer stops the sprint.
        player.getData(ModAttachments.SKILLS).setXp(Skill.STRENGTH, Integer.MAX_VALUE);
        // Sprinting is switched on again because the previous tick turned it off.
        player.setSprinting(true);
        TestHost.get().tick();
        assertTrue(player.isSprinting());

        TestHost.get().runCommand("match end " + player.getName().getString());
    }

    @Test
    void eachTickMovingCrouchedInARaidTrainsCovertMovement() {
        ServerPlayer player = TestHost.join("Sneaker");
        TestHost.sendAs(player, new DimensionTeleportPayload("customs"));
        TestHost.sendAs(player, new ChangeStancePacket(StanceType.CROUCHING));
        // A small sideways velocity makes the crouched player count as moving; with zero movement
        // no Covert Movement xp would be expected.
        player.setDeltaMovement(0.05, 0, 0);
        for (int i = 0; i < 3; i++) TestHost.get().tick();
        // Xp grows linearly, one award per tick, so three ticks give three times the per-tick
        // amount.
        assertEquals(3 * SkillXpRules.COVERT_PER_SNEAK_TICK, player.getData(ModAttachments.SKILLS).getXp(Skill.COVERT_MOVEMENT));
        TestHost.get().runCommand("match end " + player.getName().getString());
    }
}
