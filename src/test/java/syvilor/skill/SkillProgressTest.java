/*
 * Checks skill XP and level-ups for each action that trains a skill. Each test joins a fresh
 * player with roubles in the stash and acts through the packets a client sends (repair, rack
 * slide, use item) or by ticking the host in a raid level. XP is then read from the SKILLS
 * attachment. Server messages come from TestHost.OUTPUT, sliced from its size before the action,
 * which is how sync and level-up payloads are found and counted. Global registry changes are
 * undone in a finally block.
 */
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
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.firearm.FirearmItem;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.context.UseItemPacket;
import syvilor.network.firearm.RackSlidePacket;
import syvilor.network.repair.RepairItemPacket;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Skill XP earned by the actions that train a skill, and the level-up sent when a level is crossed. */
class SkillProgressTest {

    /**
     * Each call takes the next number, so joins are named Trainee1, Trainee2 and so on and no two
     * tests share a player name.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    /** Items are built before any player joins, so the host boots first. */
    @BeforeAll
    static void boot() {
        TestHost.get();
    }

    private static ServerPlayer freshPlayer() {
        ServerPlayer player = TestHost.join("Trainee" + PLAYERS.incrementAndGet());
        // The roubles fill row 0 of the stash, which is why use() places items in row 1.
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
        // The item goes straight into the equipment slot; the packet then names that slot, with
        // zeros in its grid fields.
        character(player).getSlot(slot).setItem(new PlacedItem(new GridItem(stack, 1, 1)));
        int before = TestHost.OUTPUT.size();
        TestHost.sendAs(player, new RepairItemPacket(DragSource.EQUIPMENT, 0, 0, 0, slot));
        // A copy is taken because OUTPUT keeps growing, and a live subList view of a growing list
        // becomes invalid.
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    private static ItemStack gunAt(float condition) {
        ItemStack gun = ModItems.AKM.get().getDefaultInstance();
        // A condition of 0.5f is what the first test treats as 50 points to restore.
        gun.set(ModDataComponents.WEAPON_DURABILITY.get(), condition);
        return gun;
    }

    private static ItemStack armourAtHalf(Item item) {
        ItemStack stack = new ItemStack(item);
        EquipmentBaseItem armour = (EquipmentBaseItem) item;
        // The halving is integer division, so an odd maximum rounds down.
        armour.setCurrentDurability(stack, armour.getMaxDurability() / 2);
        return stack;
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) TestHost.get().tick();
    }

    /** Stamina and pain run only on a raid map. */
    private static void enterRaid(ServerPlayer player) {
        // A fixed spot in a raid level; ticks after this run the raid-only stamina and pain rules.
        player.teleportTo(TestHost.get().server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "skadowsky_tw7"))), 7000.5, 64, 7000.5, 0f, 0f);
    }

    private static BodyPartHpData body(ServerPlayer player) {
        return player.getData(ModAttachments.BODY_PARTS);
    }

    /** Puts the item in stash cell x,1 (row 0 holds the roubles), uses it on the part and lets its use time run. */
    private static void use(ServerPlayer player, Item item, int x, BodyPart part, int ticks) {
        assertTrue(player.getData(ModAttachments.STASH).getStash()
                .placeItem(new PlacedItem(new GridItem(new ItemStack(item), 1, 1), x, 1)));
        TestHost.sendAs(player, new UseItemPacket(DragSource.STASH, x, 1, -1, null, false,
                part == null ? -1 : part.ordinal()));
        ticks(ticks);
    }

    private static long levelUps(List<String> sent) {
        // Counts level-up payloads by their logged prefix.
        return sent.stream().filter(l -> l.startsWith("[payload] syvilor:skill_level_up ")).count();
    }

    @Test
    void repairingAGunTrainsWeaponMaintenanceAndCrossingALevelSendsOneLevelUp() {
        ServerPlayer player = freshPlayer();

        // 50 condition points restored at 0.4 XP each.
        List<String> sent = repairWorn(player, EquipmentSlotType.ON_SLING, gunAt(0.5f));
        // 50 points × 0.4 XP = 20 XP, below level 1, so a skill sync is sent but no level-up.
        assertEquals(20, xp(player, Skill.WEAPON_MAINTENANCE));
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_skills ")), sent.toString());
        assertEquals(0, levelUps(sent));

        // Level 1 costs 400 XP: 385 + 20 crosses it.
        player.getData(ModAttachments.SKILLS).setXp(Skill.WEAPON_MAINTENANCE, 385);
        sent = repairWorn(player, EquipmentSlotType.ON_SLING, gunAt(0.5f));
        // 385 + 20 = 405 ≥ 400, so level 1 is crossed and exactly one level-up, with level=1, is
        // expected.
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
        // 50 points × 0.4 = 20 XP, the same rate as for guns, goes to LIGHT_VESTS only.
        assertEquals(20, xp(player, Skill.LIGHT_VESTS));
        assertEquals(0, xp(player, Skill.HEAVY_VESTS));

        repairWorn(player, EquipmentSlotType.TACTICAL_RIG, armourAtHalf(ceramic));
        // 55 × 0.4 = 22 XP goes to HEAVY_VESTS, and the other skills keep their earlier values.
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
        // The stack is read back from the slot, so jam() and isJammed() act on what the slot holds
        // and the rack packet handles.
        ItemStack held = character(player).getEquippedItem(EquipmentSlotType.ON_SLING).getItem().getStack();

        TestHost.sendAs(player, new RackSlidePacket());
        // Racking a gun that is not jammed trains nothing.
        assertEquals(0, xp(player, Skill.TROUBLESHOOTING));

        ((FirearmItem) held.getItem()).jam(held);
        TestHost.sendAs(player, new RackSlidePacket());
        // Racking the jammed gun gives 3 XP.
        assertEquals(3, xp(player, Skill.TROUBLESHOOTING));
        assertFalse(((FirearmItem) held.getItem()).isJammed(held), "the jam is cleared");
    }

    @Test
    void inARaidSprintingTrainsEnduranceAndPainTrainsStressResistanceUntilAPainkillerRuns() {
        ServerPlayer player = freshPlayer();
        enterRaid(player);
        player.setSprinting(true);
        ticks(10);
        // Sprinting for 10 ticks must give exactly 10 drain ticks of XP, so training begins on the
        // first tick of the sprint.
        assertEquals(10 * SkillXpRules.ENDURANCE_PER_DRAIN_TICK, xp(player, Skill.ENDURANCE));
        player.setSprinting(false);
        ticks(10);
        assertEquals(10 * SkillXpRules.ENDURANCE_PER_DRAIN_TICK, xp(player, Skill.ENDURANCE), "resting trains nothing");
        assertEquals(0, xp(player, Skill.STRESS_RESISTANCE));

        body(player).setFractured(BodyPart.LEFT_LEG, true);
        ticks(10);
        // Exactly 10 pain ticks after the fracture, so pain trains Stress Resistance from the
        // first tick.
        assertEquals(10 * SkillXpRules.STRESS_PER_PAIN_TICK, xp(player, Skill.STRESS_RESISTANCE));

        // In a raid the stash is out of reach: the pills are in a pocket.
        character(player).getPocketInventory()
                .setItem(2, new PlacedItem(new GridItem(new ItemStack(ModItems.ANALGIN.get()), 1, 1), 0, 0));
        // Pocket index 2 matches the setItem above; 60 ticks are allowed for the pill's use.
        TestHost.sendAs(player, new UseItemPacket(DragSource.POCKET, 0, 0, 2, null, false, -1));
        ticks(60);
        assertEquals(SkillXpRules.IMMUNITY_PER_MEDICINE, xp(player, Skill.IMMUNITY), "a painkiller trains Immunity");
        // A baseline is taken after the painkiller starts working, so the next 10 ticks must add
        // nothing.
        int stress = xp(player, Skill.STRESS_RESISTANCE);
        ticks(10);
        assertEquals(stress, xp(player, Skill.STRESS_RESISTANCE), "no pain under a painkiller");
    }

    @Test
    void eliteStrengthKeepsSlungWeaponsOutOfTheSprintLoad() {
        ServerPlayer player = freshPlayer();
        Item akm = ModItems.AKM.get();
        int weight = ItemWeightRegistry.getWeight(akm);
        // The weight is set to 70_000, which the message below reads as 70 kg. The finally block
        // restores the original because the registry is shared by every test.
        ItemWeightRegistry.register(akm, 70_000);
        try {
            character(player).getSlot(EquipmentSlotType.ON_SLING)
                    .setItem(new PlacedItem(new GridItem(akm.getDefaultInstance(), 1, 1)));
            enterRaid(player);
            player.setSprinting(true);
            ticks(1);
            assertFalse(player.isSprinting(), "a 70 kg load stops the sprint");

            // Integer.MAX_VALUE XP is used to reach the top (elite) Strength level.
            player.getData(ModAttachments.SKILLS).setXp(Skill.STRENGTH, Integer.MAX_VALUE);
            player.setSprinting(true);
            ticks(1);
            assertTrue(player.isSprinting(), "with elite strength the slung rifle weighs nothing");
        } finally {
            ItemWeightRegistry.register(akm, weight);
        }
    }

    @Test
    void eatingTrainsMetabolismOnceTheMealIsDone() {
        ServerPlayer player = freshPlayer();
        use(player, ModItems.WATER_BOTTLE.get(), 0, null, 79);
        // After 79 ticks the meal is not finished and gives no XP; the next tick completes the
        // 80-tick use and gives the XP.
        assertEquals(0, xp(player, Skill.METABOLISM));
        ticks(1);
        assertEquals(SkillXpRules.METABOLISM_PER_CONSUMABLE, xp(player, Skill.METABOLISM));
    }

    @Test
    void treatingAWoundTrainsVitalityHealingTrainsHealthAndSurgeryTrainsSurgery() {
        ServerPlayer player = freshPlayer();
        body(player).setBleedLevel(BodyPart.STOMACH, BleedLevel.LIGHT);
        // The bandage stops the light stomach bleed, which counts as one treated wound.
        use(player, ModItems.BANDAGE.get(), 0, null, 80);
        assertEquals(SkillXpRules.VITALITY_PER_WOUND_TREATED, xp(player, Skill.VITALITY));

        // A medkit trains Health for each HP it heals and Vitality for each bleed it stops.
        body(player).set(BodyPart.LEFT_ARM, 40f);
        use(player, ModItems.CAR_FIRST_AID_KIT.get(), 1, BodyPart.LEFT_ARM, 80);
        // Expects exactly 20 HP healed on the arm. Vitality does not change because the arm was
        // not bleeding.
        assertEquals(20 * SkillXpRules.HEALTH_PER_HP_HEALED, xp(player, Skill.HEALTH));
        assertEquals(SkillXpRules.VITALITY_PER_WOUND_TREATED, xp(player, Skill.VITALITY));
        body(player).setBleedLevel(BodyPart.LEFT_LEG, BleedLevel.HEAVY);
        // Each item gets its own column (0, 1, 3, 2) so no placement lands on a cell an earlier
        // item may still hold.
        use(player, ModItems.IFAK.get(), 3, BodyPart.LEFT_LEG, 60);
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.LEFT_LEG));
        assertEquals(2 * SkillXpRules.VITALITY_PER_WOUND_TREATED, xp(player, Skill.VITALITY));

        body(player).set(BodyPart.RIGHT_LEG, 0f);
        use(player, ModItems.CMS.get(), 2, BodyPart.RIGHT_LEG, 400);
        // Expects the leg revived at 0 HP to come back at exactly 1 HP.
        assertEquals(1f, body(player).get(BodyPart.RIGHT_LEG));
        assertEquals(SkillXpRules.SURGERY_PER_REVIVE, xp(player, Skill.SURGERY));
    }
}
