package syvilor.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.firearm.RackSlidePacket;
import syvilor.network.repair.RepairItemPacket;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Skill XP earned by the actions that train a skill, and the level-up sent when a level is crossed. */
class SkillProgressTest {

    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** Items are built before any player joins, so the host boots first. */
    @BeforeAll
    static void boot() {
        TestHost.get();
    }

    private static ServerPlayer freshPlayer() {
        ServerPlayer player = TestHost.join("Trainee" + PLAYERS.incrementAndGet());
        player.getData(ModAttachments.STASH).getStash().addRubles(100_000);
        return player;
    }

    private static int xp(ServerPlayer player, Skill skill) {
        return player.getData(ModAttachments.SKILLS).getXp(skill);
    }

    private static CharacterData character(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER);
    }

    /** Wears the stack in the slot and repairs it there. */
    private static List<String> repairWorn(ServerPlayer player, EquipmentSlotType slot, ItemStack stack) {
        character(player).getSlot(slot).setItem(new PlacedItem(new GridItem(stack, 1, 1)));
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, new RepairItemPacket(DragSource.EQUIPMENT, 0, 0, 0, slot));
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    private static ItemStack gunAt(float condition) {
        ItemStack gun = ModItems.AKM.get().getDefaultInstance();
        gun.set(ModDataComponents.WEAPON_DURABILITY.get(), condition);
        return gun;
    }

    private static ItemStack armourAtHalf(Item item) {
        ItemStack stack = new ItemStack(item);
        EquipmentBaseItem armour = (EquipmentBaseItem) item;
        armour.setCurrentDurability(stack, armour.getMaxDurability() / 2);
        return stack;
    }

    private static long levelUps(List<String> sent) {
        return sent.stream().filter(l -> l.startsWith("[payload] syvilor:skill_level_up ")).count();
    }

    @Test
    void repairingAGunTrainsWeaponMaintenanceAndCrossingALevelSendsOneLevelUp() {
        ServerPlayer player = freshPlayer();

        // 50 condition points restored at 0.4 XP each.
        List<String> sent = repairWorn(player, EquipmentSlotType.ON_SLING, gunAt(0.5f));
        assertEquals(20, xp(player, Skill.WEAPON_MAINTENANCE));
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_skills ")), sent.toString());
        assertEquals(0, levelUps(sent));

        // Level 1 costs 400 XP: 385 + 20 crosses it.
        player.getData(ModAttachments.SKILLS).setXp(Skill.WEAPON_MAINTENANCE, 385);
        sent = repairWorn(player, EquipmentSlotType.ON_SLING, gunAt(0.5f));
        assertEquals(405, xp(player, Skill.WEAPON_MAINTENANCE));
        assertTrue(sent.contains("[payload] syvilor:skill_level_up SkillLevelUpPacket[skill=WEAPON_MAINTENANCE, level=1]"),
                sent.toString());
        assertEquals(1, levelUps(sent));
    }

    @Test
    void repairingArmourTrainsTheVestSkillOfItsMaterial() {
        ServerPlayer player = freshPlayer();
        Item aramid = ModItems.PACA.get();
        Item ceramic = ModItems.ULEY_ARMORED_RIG.get();

        // PACA: 50 of its 100 points restored; Uley rig: 55 of 110.
        repairWorn(player, EquipmentSlotType.BODY_ARMOR, armourAtHalf(aramid));
        assertEquals(20, xp(player, Skill.LIGHT_VESTS));
        assertEquals(0, xp(player, Skill.HEAVY_VESTS));

        repairWorn(player, EquipmentSlotType.TACTICAL_RIG, armourAtHalf(ceramic));
        assertEquals(22, xp(player, Skill.HEAVY_VESTS));
        assertEquals(20, xp(player, Skill.LIGHT_VESTS));
        assertEquals(0, xp(player, Skill.WEAPON_MAINTENANCE));
    }

    @Test
    void rackingTheSlideTrainsTroubleshootingOnlyWhenItClearsAJam() {
        ServerPlayer player = freshPlayer();
        ItemStack gun = ModItems.AKM.get().getDefaultInstance();
        character(player).getSlot(EquipmentSlotType.ON_SLING).setItem(new PlacedItem(new GridItem(gun, 1, 1)));
        character(player).setActiveWeaponSlot(EquipmentSlotType.ON_SLING);
        ItemStack held = character(player).getEquippedItem(EquipmentSlotType.ON_SLING).getItem().getStack();

        TestHost.sendAs(player, new RackSlidePacket());
        assertEquals(0, xp(player, Skill.TROUBLESHOOTING));

        ((FirearmItem) held.getItem()).jam(held);
        TestHost.sendAs(player, new RackSlidePacket());
        assertEquals(3, xp(player, Skill.TROUBLESHOOTING));
        assertFalse(((FirearmItem) held.getItem()).isJammed(held), "the jam is cleared");
    }
}
