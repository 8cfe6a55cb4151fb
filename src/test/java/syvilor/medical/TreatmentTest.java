/*
 * Drives medical treatment end to end on a test server reached through TestHost. Each test joins a
 * fresh player, injures it through the bleedtest and fracturetest commands or by writing the
 * BODY_PARTS attachment directly, places items in the stash grid's top row and sends a
 * UseItemPacket as that player. A use only takes effect once enough server ticks have passed, so
 * the helpers advance the host tick by tick before reading body state and stash cells.
 * TestHost.OUTPUT is a log shared by all tests, so each check first records its size and then
 * reads only the chat and payload lines added after that point. A skill set to Integer.MAX_VALUE
 * xp is taken to its top level.
 */
package syvilor.medical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.event.BodyPartsHandler;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.network.context.UseItemPacket;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.grid.MoveItemPacket;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.skill.Skill;
import syvilor.skill.SkillData;
import syvilor.stance.StanceType;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.StandInHost;

/**
 * Bleeds and fractures from hits and the test commands, treated by a timed item use sent as a
 * payload, and the movement speed that legs, worn gear and skills leave.
 */
class TreatmentTest {

    /**
     * Numbers the joined players so every call to freshPlayer joins a different name, giving each
     * test its own player and attachments.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private static ServerPlayer freshPlayer() {
        return TestHost.join("TreatmentPatient" + PLAYERS.incrementAndGet());
    }

    /** Runs a command as this player, with operator rights. */
    private static void command(ServerPlayer player, String line) throws CommandSyntaxException {
        StandInHost host = TestHost.get();
        // Permission level 4 together with the player as the source entity lets the test commands
        // run and act on this player.
        host.dispatcher.execute(line, new CommandSourceStack(host.server, player.serverLevel(), player, 4));
    }

    private static BodyPartHpData body(ServerPlayer player) {
        return player.getData(ModAttachments.BODY_PARTS);
    }

    private static GridInventory stashOf(ServerPlayer player) {
        return player.getData(ModAttachments.STASH).getStash();
    }

    /** Puts the stack in stash cell x,0. */
    private static ItemStack put(ServerPlayer player, ItemStack stack, int x) {
        // The assertion stops the test at once if the cell is taken or out of range, so later
        // checks never run against an empty cell.
        assertTrue(stashOf(player).placeItem(new PlacedItem(new GridItem(stack, 1, 1), x, 0)));
        return stack;
    }

    private static ItemStack put(ServerPlayer player, Item item, int x) {
        return put(player, new ItemStack(item), x);
    }

    /** Uses the item in stash cell x,0 on a part (null: the item picks one), then lets ticks pass. */
    private static void use(ServerPlayer player, int x, BodyPart part, int ticks) {
        // The part is sent as its ordinal, with -1 when none is given. sendAs only starts the use;
        // the ticks that follow run its timer.
        TestHost.sendAs(player, new UseItemPacket(DragSource.STASH, x, 0, -1, null, false,
                part == null ? -1 : part.ordinal()));
        ticks(ticks);
    }

    private static void ticks(int n) {
        // ticks(0) runs no tick, which starts a use without letting it finish.
        for (int i = 0; i < n; i++) TestHost.get().tick();
    }

    private static boolean inStash(ServerPlayer player, int x) {
        return stashOf(player).getItemAt(x, 0) != null;
    }

    /** A 10-damage stab to the thorax, as a melee hit lands; returns the HP it took. */
    private static float stab(ServerPlayer player, float bleedChanceModifier) {
        // The HP is read before and after the hit, so armour shows up as a loss below 10; with
        // PACA worn the result is 7, meaning 3 was absorbed.
        float hp = body(player).get(BodyPart.THORAX);
        // The sixth argument is the bleed chance modifier in points; by the 25% base chance, -100
        // leaves no chance, so bleeding never adds to the HP being measured.
        BodyPartsHandler.applyGunDamage(player, BodyPart.THORAX, 10f, 0f, player.position(),
                bleedChanceModifier, 0f, 0f, 0f, 0f, 0f, true);
        return hp - body(player).get(BodyPart.THORAX);
    }

    private static int bleedsFromStabs(ServerPlayer player, int stabs) {
        int bleeds = 0;
        for (int i = 0; i < stabs; i++) {
            // A fresh BodyPartHpData before every stab means each trial starts with no bleed;
            // without it, one early bleed would be counted again in every later trial.
            player.setData(ModAttachments.BODY_PARTS, new BodyPartHpData());
            // +75 points lift the 25% base chance to a certain bleed.
            stab(player, 75f);
            if (body(player).getBleedLevel(BodyPart.THORAX) != BleedLevel.NONE) bleeds++;
        }
        return bleeds;
    }

    @Test
    void vitalityLowersTheChanceThatAHitStartsABleed() {
        ServerPlayer player = freshPlayer();
        // With +75 points every stab bleeds, so all 100 trials must count.
        assertEquals(100, bleedsFromStabs(player, 100));
        player.getData(ModAttachments.SKILLS).setXp(Skill.VITALITY, Integer.MAX_VALUE);
        int bleeds = bleedsFromStabs(player, 100);
        // The limit of 70 sits well above the expected 40 bleeds, so chance alone rarely fails the
        // test, and far below 100, so a skill that did nothing would fail it.
        assertTrue(bleeds < 70, "at the top level 40% of them bleed: " + bleeds);
    }

    @Test
    void lightVestsLessenAStabOnlyOnALightVestsWearer() {
        ServerPlayer player = freshPlayer();
        player.getData(ModAttachments.SKILLS).setXp(Skill.LIGHT_VESTS, Integer.MAX_VALUE);
        // With no vest worn, the maxed skill leaves the full 10 HP.
        assertEquals(10f, stab(player, -100f), 1e-4);
        // Sets the vest straight into the character's body-armour slot, without going through the
        // equip packet.
        player.getData(ModAttachments.CHARACTER).getSlot(EquipmentSlotType.BODY_ARMOR)
                .setItem(new PlacedItem(new GridItem(new ItemStack(ModItems.PACA.get()), 1, 1)));
        assertEquals(7f, stab(player, -100f), 1e-4);
    }

    @Test
    void aHeavyLegBleedIsStoppedByATourniquetOnceItsUseTimeHasRun() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        // The command gives the left leg a heavy bleed.
        command(player, "bleedtest left_leg heavy");
        assertEquals(BleedLevel.HEAVY, body(player).getBleedLevel(BodyPart.LEFT_LEG));
        put(player, ModItems.TOURNIQUET.get(), 0);

        int before = TestHost.OUTPUT.size();
        // 59 ticks is one short of the tourniquet's 60-tick use, so the next checks see the use
        // still running, with the bleed and the item both still there.
        use(player, 0, BodyPart.LEFT_LEG, 59);
        assertTrue(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()).stream()
                .anyMatch(l -> l.startsWith("[payload] syvilor:sync_eating ")), "the HUD shows the progress");
        assertEquals(BleedLevel.HEAVY, body(player).getBleedLevel(BodyPart.LEFT_LEG), "still applying");
        assertTrue(inStash(player, 0));

        before = TestHost.OUTPUT.size();
        // The 60th tick ends the use, and within that tick the bleed stops, the item is spent and
        // the body parts are synced.
        ticks(1);
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.LEFT_LEG));
        assertTrue(body(player).hasFreshWound(BodyPart.LEFT_LEG), "a stopped heavy bleed leaves a fresh wound");
        assertFalse(inStash(player, 0), "the tourniquet is used up");
        List<String> sent = TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size());
        // heavyBleedMask=0 in the logged body-parts payload means that, on the client, no part is
        // flagged heavy any more.
        assertTrue(sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:sync_body_parts ")
                && l.contains("heavyBleedMask=0,")), "the client is told the bleed stopped");
    }

    @Test
    void theTestCommandsToggleAFractureAndRefuseUnknownParts() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        command(player, "fracturetest right_leg");
        assertTrue(body(player).isFractured(BodyPart.RIGHT_LEG));
        // The same command a second time clears the fracture, so it toggles rather than sets.
        command(player, "fracturetest right_leg");
        assertFalse(body(player).isFractured(BodyPart.RIGHT_LEG));

        int before = TestHost.OUTPUT.size();
        // "elbow" is no body part and "gushing" is no bleed level; both are refused with the same
        // chat line.
        command(player, "bleedtest elbow heavy");
        command(player, "bleedtest head gushing");
        assertEquals(List.of("[chat] §cUnknown body part or bleed level", "[chat] §cUnknown body part or bleed level"),
                TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
        // The head is a valid part, yet the refused command leaves it without a bleed.
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.HEAD));
    }

    @Test
    void aTourniquetBindsOnlyALimbWhileAHemostatAlsoStopsATorsoBleed() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        command(player, "bleedtest thorax heavy");
        put(player, ModItems.TOURNIQUET.get(), 0);
        put(player, ModItems.HEMOSTAT.get(), 1);

        // The thorax is no limb, so the tourniquet is refused both when aimed at it and when left
        // to pick a part itself, since no limb is bleeding.
        use(player, 0, BodyPart.THORAX, 60);
        use(player, 0, null, 60);
        assertEquals(BleedLevel.HEAVY, body(player).getBleedLevel(BodyPart.THORAX));
        assertTrue(inStash(player, 0), "a refused tourniquet is not spent");

        // The hemostat in cell 1 ends the same torso bleed within the same 60 ticks and is spent.
        use(player, 1, BodyPart.THORAX, 60);
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.THORAX));
        assertFalse(inStash(player, 1));
    }

    @Test
    void aBandageLeavesAHeavyBleedAndFindsTheLightOneItself() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        command(player, "bleedtest right_arm heavy");
        command(player, "bleedtest stomach light");
        put(player, ModItems.BANDAGE.get(), 0);

        // A bandage aimed at a heavy bleed is refused and kept.
        use(player, 0, BodyPart.RIGHT_ARM, 80);
        assertEquals(BleedLevel.HEAVY, body(player).getBleedLevel(BodyPart.RIGHT_ARM));
        assertTrue(inStash(player, 0));

        // With no part given, the bandage picks the stomach's light bleed over the arm's heavy
        // one.
        use(player, 0, null, 80);
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.STOMACH));
        assertEquals(BleedLevel.HEAVY, body(player).getBleedLevel(BodyPart.RIGHT_ARM));
        assertFalse(inStash(player, 0));
    }

    @Test
    void aSplintSetsOnlyAFracturedPart() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        command(player, "fracturetest left_arm");
        put(player, ModItems.SPLINT.get(), 0);

        // Aimed at the unbroken right arm, the splint is refused, kept, and the left fracture
        // stays.
        use(player, 0, BodyPart.RIGHT_ARM, 100);
        assertTrue(body(player).isFractured(BodyPart.LEFT_ARM));
        assertTrue(inStash(player, 0));

        use(player, 0, BodyPart.LEFT_ARM, 100);
        assertFalse(body(player).isFractured(BodyPart.LEFT_ARM));
        assertFalse(inStash(player, 0));
    }

    @Test
    void anItemMovedAwayDuringItsUseIsNotUsed() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        command(player, "bleedtest left_arm light");
        put(player, ModItems.BANDAGE.get(), 0);

        int before = TestHost.OUTPUT.size();
        // 40 ticks is half of the 80 given to a full bandage use.
        use(player, 0, BodyPart.LEFT_ARM, 40);
        assertTrue(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()).stream()
                .anyMatch(l -> l.startsWith("[payload] syvilor:sync_eating ")), "the use started");
        // Moves the bandage from cell 0,0 to 5,0 while its use is running.
        TestHost.sendAs(player, new MoveItemPacket(0, 0, 5, 0, false));
        assertTrue(inStash(player, 5));
        // These ticks bring the use past 80 in total; because the item left its cell, the bleed
        // stays and the bandage is not spent.
        ticks(40);
        assertEquals(BleedLevel.LIGHT, body(player).getBleedLevel(BodyPart.LEFT_ARM));
        assertTrue(inStash(player, 5), "the moved bandage is kept");
    }

    @Test
    void aSecondUseDuringARunningOneIsIgnored() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        command(player, "bleedtest left_arm light");
        command(player, "bleedtest right_arm light");
        put(player, ModItems.BANDAGE.get(), 0);
        put(player, ModItems.BANDAGE.get(), 1);

        // ticks(0) only starts the first use, so the second packet arrives while it runs; the 80
        // ticks then finish the first use alone.
        use(player, 0, BodyPart.LEFT_ARM, 0);
        use(player, 1, BodyPart.RIGHT_ARM, 80);
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.LEFT_ARM));
        assertEquals(BleedLevel.LIGHT, body(player).getBleedLevel(BodyPart.RIGHT_ARM));
        assertTrue(inStash(player, 1), "the second bandage is kept");
    }

    @Test
    void medkitsPayFromTheirPoolAndAQuickKitNeedsAHurtPart() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        // put returns the stack itself, so the kit's remaining uses can be read from it later.
        ItemStack carKit = put(player, ModItems.CAR_FIRST_AID_KIT.get(), 0);
        use(player, 0, BodyPart.LEFT_ARM, 80);
        assertEquals(CarFirstAidKitItem.MAX_USES, CarFirstAidKitItem.getUses(carKit), "nothing to heal at full HP");

        command(player, "bleedtest left_leg heavy");
        ItemStack ifak = put(player, ModItems.IFAK.get(), 1);
        // With no part given, the IFAK finds the bleeding leg; "<=" lets it spend more than the
        // clear cost, but never less.
        use(player, 1, null, 60);
        assertEquals(BleedLevel.NONE, body(player).getBleedLevel(BodyPart.LEFT_LEG));
        assertTrue(IfakMedkitItem.getUses(ifak) <= IfakMedkitItem.MAX_USES - IfakMedkitItem.HEAVY_BLEED_CLEAR_COST,
                "stopping the heavy bleed is paid from the kit");
        assertNotNull(stashOf(player).getItemAt(1, 0), "the kit has uses left");

        // 40 HP on the left arm, healed back to maxHp at one use per HP, means 20 uses are spent;
        // both assertions hold only if the arm's maxHp is 60.
        body(player).set(BodyPart.LEFT_ARM, 40f);
        use(player, 0, BodyPart.LEFT_ARM, 80);
        assertEquals(BodyPart.LEFT_ARM.maxHp, body(player).get(BodyPart.LEFT_ARM));
        assertEquals(CarFirstAidKitItem.MAX_USES - 20, CarFirstAidKitItem.getUses(carKit), "one use per HP healed");
    }

    @Test
    void surgeryRevivesADestroyedLimbButNeverTheHead() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        body(player).set(BodyPart.RIGHT_LEG, 0f);
        put(player, ModItems.CMS.get(), 0);

        // Aimed at the head, the surgery kit leaves the destroyed leg at 0 HP.
        use(player, 0, BodyPart.HEAD, 400);
        assertEquals(0f, body(player).get(BodyPart.RIGHT_LEG));

        // The leg comes back with 1 HP, and its maximum is lowered below the part's maxHp.
        use(player, 0, BodyPart.RIGHT_LEG, 400);
        assertEquals(1f, body(player).get(BodyPart.RIGHT_LEG));
        assertTrue(body(player).getMax(BodyPart.RIGHT_LEG) < BodyPart.RIGHT_LEG.maxHp, "surgery costs max HP");
    }

    @Test
    void movementSpeedFollowsTheWornGearTheLegsAndTheSkills() throws CommandSyntaxException {
        ServerPlayer player = freshPlayer();
        AttributeInstance speed = player.getAttribute(Attributes.MOVEMENT_SPEED);
        double base = speed.getValue();
        put(player, ModItems.PILGRIM.get(), 0);
        put(player, ModItems.HEXGRID_PLATE_CARRIER.get(), 1);
        // Equips from stash cell 0,0; the speed is only recomputed on a tick, hence ticks(1) after
        // each change.
        TestHost.sendAs(player, new EquipItemPacket(0, 0, EquipmentSlotType.BACKPACK));
        ticks(1);
        assertEquals(base * 0.93, speed.getValue(), 1e-9, "the Pilgrim's -7%");
        TestHost.sendAs(player, new EquipItemPacket(1, 0, EquipmentSlotType.BODY_ARMOR));
        ticks(1);
        // Gear penalties multiply: 0.93 × 0.99.
        assertEquals(base * 0.93 * 0.99, speed.getValue(), 1e-9, "the steel vest's -1%");
        SkillData skills = player.getData(ModAttachments.SKILLS);
        skills.setXp(Skill.HEAVY_VESTS, Integer.MAX_VALUE);
        ticks(1);
        // A quarter off the vest's 1% leaves 0.75%: 0.99 becomes 0.9925, while the Pilgrim's 0.93
        // stays.
        assertEquals(base * 0.93 * 0.9925, speed.getValue(), 1e-9, "Heavy Vests takes a quarter off");
        // Unequips back into stash cells 0,4 and 6,4.
        TestHost.sendAs(player, new UnequipItemPacket(EquipmentSlotType.BACKPACK, 0, 4, false));
        TestHost.sendAs(player, new UnequipItemPacket(EquipmentSlotType.BODY_ARMOR, 6, 4, false));
        ticks(1);
        assertEquals(base, speed.getValue(), 1e-9, "the gear taken off");

        command(player, "fracturetest left_leg");
        ticks(1);
        // One broken leg gives 0.55 of base speed, and both give 0.4.
        assertEquals(base * 0.55, speed.getValue(), 1e-9);
        command(player, "fracturetest right_leg");
        ticks(1);
        assertEquals(base * 0.4, speed.getValue(), 1e-9);
        put(player, ModItems.SPLINT.get(), 2);
        // 101 ticks are the splint's 100-tick use plus the tick that recomputes speed.
        use(player, 2, BodyPart.LEFT_LEG, 101);
        assertEquals(base * 0.55, speed.getValue(), 1e-9, "the splinted leg");
        // Toggles the right fracture off; with only the splinted left leg left, the next value is
        // base × 1.2 exactly, so neither leg slows the player.
        command(player, "fracturetest right_leg");

        skills.setXp(Skill.STRENGTH, Integer.MAX_VALUE);
        skills.setXp(Skill.COVERT_MOVEMENT, Integer.MAX_VALUE);
        ticks(1);
        // Covert Movement is maxed here as well but has no effect while standing.
        assertEquals(base * 1.2, speed.getValue(), 1e-9, "Strength +20%");
        TestHost.sendAs(player, new ChangeStancePacket(StanceType.CROUCHING));
        ticks(1);
        assertEquals(base * 1.2 * 1.5, speed.getValue(), 1e-9, "Covert Movement +50% while crouching");
        TestHost.sendAs(player, new ChangeStancePacket(StanceType.STANDING));
        ticks(1);
        assertEquals(base * 1.2, speed.getValue(), 1e-9);
    }
}
