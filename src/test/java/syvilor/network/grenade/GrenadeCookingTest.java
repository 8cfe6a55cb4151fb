/*
 * Tests grenade cooking, sent through GrenadeCookPacket or UseItemPacket. A grenade is drawn, and
 * the server answers with a grenade_cook_start payload naming its source and slot; it can be
 * armed, then thrown far or near. A throw spawns an F1GrenadeProjectile owned by the player, which
 * bursts into shrapnel after FUSE_TICKS. Cook state lasts across packets and ticks, so the order
 * of draw, throw and tick steps matters. Players stand in a raid level created once before all
 * tests, or in the overworld to show that cooking is refused outside a raid. Output lines are
 * sliced around each action to see which payloads it sent.
 */
package syvilor.network.grenade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.F1ShrapnelProjectile;
import syvilor.entity.M67GrenadeProjectile;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.context.UseItemPacket;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

/** Drawing, arming and throwing a pocket grenade in a raid, and the thrown grenade going off when its fuse ends. */
class GrenadeCookingTest {

    private static final AtomicInteger PLAYERS = new AtomicInteger();
    /**
     * Shared by every raid test and created once in boot; raid players are teleported into it.
     */
    private static ServerLevel raid;

    /** The items are registered by the boot; a raid map level to throw in. */
    @BeforeAll
    static void boot() {
        raid = TestHost.get().server.createLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "skadowsky_tw7")));
    }

    /** A fresh player at a spot of their own, far from the others, with these grenades in pockets 0, 1, ... */
    private static ServerPlayer playerWith(boolean inRaid, Item... grenades) {
        // n gives each player both a unique name and a unique x position.
        int n = PLAYERS.incrementAndGet();
        ServerPlayer player = TestHost.join("Grenadier" + n);
        ServerLevel level = inRaid ? raid : TestHost.get().server.overworld();
        // Players sit 200 blocks apart along x, player 1 at 20,200 and player 2 at 20,400, so the
        // 60-block search in thrownBy never reaches another player's grenades.
        int x = 20_000 + 200 * n;
        for (int i = 0; i < grenades.length; i++) {
            // Grenade i goes into pocket i as a 1x1 item at that pocket's cell 0,0.
            pockets(player).setItem(i, new PlacedItem(new GridItem(new ItemStack(grenades[i]), 1, 1), 0, 0));
        }
        // The pockets are filled before the teleport; the .5 offsets centre the player on a block.
        player.teleportTo(level, x + 0.5, 64, 20_000.5, 0f, 0f);
        return player;
    }

    private static PocketInventory pockets(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER).getPocketInventory();
    }

    private static List<String> sent(Runnable action) {
        // Keeps only the lines added during the action, snapshotted with List.copyOf because
        // subList is a live view.
        int before = TestHost.OUTPUT.size();
        action.run();
        return List.copyOf(TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size()));
    }

    private static void ticks(int n) {
        // Advances the whole host one server tick at a time; fuse and cook checks run only on
        // these ticks.
        for (int i = 0; i < n; i++) TestHost.get().tick();
    }

    private static void cook(ServerPlayer player, GrenadeCookAction action, int pocket) {
        TestHost.sendAs(player, new GrenadeCookPacket(action, DragSource.POCKET, 0, 0, pocket, BlockPos.ZERO));
    }

    private static List<F1GrenadeProjectile> thrownBy(ServerPlayer player) {
        // Searches 60 blocks around the player's block and keeps only grenades this player owns.
        // getEntitiesOfClass also matches subclasses, which is how an M67 throw shows up here.
        return player.level().getEntitiesOfClass(F1GrenadeProjectile.class,
                new AABB(player.blockPosition()).inflate(60), g -> g.getOwner() == player);
    }

    private static boolean has(List<String> lines, String type) {
        // The trailing space after the type id stops one payload type from also matching a longer
        // id that starts with it.
        return lines.stream().anyMatch(l -> l.startsWith("[payload] syvilor:" + type + " "));
    }

    private static String start(int pocket, boolean armed) {
        // Builds the exact line a pocket start payload prints, with gridX and gridY 0 and
        // containerPos at BlockPos.ZERO; the armed flag tells an armed cook from a plain draw.
        return "[payload] syvilor:grenade_cook_start GrenadeCookStartPacket[source=POCKET, gridX=0, gridY=0, pocketSlot="
                + pocket + ", containerPos=" + BlockPos.ZERO + ", armed=" + armed + "]";
    }

    @Test
    void aQuickUsedGrenadeIsDrawnThenThrownAndGoesOffWhenItsFuseEnds() {
        ServerPlayer player = playerWith(true, ModItems.F1_GRENADE.get());
        // Stamina is read before any use, so the throw's cost can be seen as a drop.
        float stamina = player.getData(ModAttachments.STAMINA);

        // The first quick use only draws: the start payload is unarmed, the grenade stays in its
        // pocket and nothing flies.
        List<String> out = sent(() -> TestHost.sendAs(player,
                new UseItemPacket(DragSource.POCKET, 0, 0, 0, null, false, -1)));
        assertTrue(out.contains(start(0, false)), out.toString());
        assertNotNull(pockets(player).getItem(0), "drawn, not yet thrown");
        assertTrue(thrownBy(player).isEmpty());

        // The same use sent a second time throws the drawn grenade.
        out = sent(() -> TestHost.sendAs(player, new UseItemPacket(DragSource.POCKET, 0, 0, 0, null, false, -1)));
        assertNull(pockets(player).getItem(0), "the grenade left the pocket");
        assertEquals(1, thrownBy(player).size());
        assertTrue(player.getData(ModAttachments.STAMINA) < stamina, "a throw costs stamina");
        assertTrue(has(out, "sync_stamina"), out.toString());
        // With no other grenade left to draw, the server sends a cancel.
        assertTrue(has(out, "grenade_cook_cancel"), "no other grenade to draw: the HUD closes");

        F1GrenadeProjectile grenade = thrownBy(player).get(0);
        // FUSE_TICKS - 1 ticks leave the fuse one tick short, so the grenade must still exist.
        ticks(F1GrenadeProjectile.FUSE_TICKS - 1);
        assertFalse(grenade.isRemoved(), "the fuse is still burning");
        assertEquals(0, player.getData(ModAttachments.CONTUSION_TICKS));
        // The player is moved 2 blocks from the grenade before the last tick, so the blast reaches
        // them; their contusion count was 0 just before.
        player.teleportTo(raid, grenade.getX() + 2, grenade.getY(), grenade.getZ(), 0f, 0f);
        ticks(1);
        assertTrue(grenade.isRemoved());
        // Shrapnel is looked for within 10 blocks of where the grenade burst.
        assertFalse(raid.getEntitiesOfClass(F1ShrapnelProjectile.class, new AABB(grenade.blockPosition()).inflate(10))
                .isEmpty(), "shrapnel flies out");
        assertTrue(player.getData(ModAttachments.CONTUSION_TICKS) > 0, "a player beside the blast is concussed");
    }

    @Test
    void outsideARaidNothingIsDrawnOrThrown() {
        ServerPlayer player = playerWith(false, ModItems.F1_GRENADE.get());
        // In the overworld a draw sends no start payload.
        List<String> out = sent(() -> cook(player, GrenadeCookAction.DRAW, 0));
        assertFalse(has(out, "grenade_cook_start"), out.toString());

        // A throw there is answered with a cancel, and the grenade stays in its pocket.
        out = sent(() -> cook(player, GrenadeCookAction.THROW_FAR, 0));
        assertTrue(has(out, "grenade_cook_cancel"), out.toString());
        assertNotNull(pockets(player).getItem(0));
        assertTrue(thrownBy(player).isEmpty());
    }

    @Test
    void aThrowNamingAnotherGrenadeThanTheDrawnOneIsRefused() {
        ServerPlayer player = playerWith(true, ModItems.F1_GRENADE.get(), ModItems.F1_GRENADE.get());
        cook(player, GrenadeCookAction.DRAW, 0);
        // Pocket 0 is drawn but the throw names pocket 1, so it is cancelled and both grenades
        // stay.
        List<String> out = sent(() -> cook(player, GrenadeCookAction.THROW_FAR, 1));
        assertTrue(has(out, "grenade_cook_cancel"), out.toString());
        assertNotNull(pockets(player).getItem(0));
        assertNotNull(pockets(player).getItem(1));
        assertTrue(thrownBy(player).isEmpty());
    }

    @Test
    void aDrawnGrenadeTakenOutOfItsPocketEndsTheCookOnTheNextTick() {
        ServerPlayer player = playerWith(true, ModItems.F1_GRENADE.get());
        cook(player, GrenadeCookAction.DRAW, 0);
        // The drawn grenade leaves its pocket directly, not through a packet; only the next tick's
        // check notices and sends a cancel.
        pockets(player).removeItem(0);
        List<String> out = sent(() -> ticks(1));
        assertTrue(has(out, "grenade_cook_cancel"), out.toString());
    }

    @Test
    void afterAThrowTheNextPocketGrenadeIsDrawnAndANearThrowFliesSlower() {
        ServerPlayer player = playerWith(true, ModItems.F1_GRENADE.get(), ModItems.M67_GRENADE.get());
        // ARM with no DRAW before it still starts a cook, with armed=true.
        List<String> out = sent(() -> cook(player, GrenadeCookAction.ARM, 0));
        assertTrue(out.contains(start(0, true)), "armed without a draw: " + out);

        // After the far throw from pocket 0, the M67 in pocket 1 is drawn at once.
        out = sent(() -> cook(player, GrenadeCookAction.THROW_FAR, 0));
        assertTrue(out.contains(start(1, false)), "the M67 in pocket 1 is drawn next: " + out);
        F1GrenadeProjectile far = thrownBy(player).get(0);

        cook(player, GrenadeCookAction.THROW_NEAR, 1);
        List<F1GrenadeProjectile> thrown = thrownBy(player);
        assertEquals(2, thrown.size());
        // The order of the entity search is not fixed, so the near grenade is whichever one is not
        // the far one.
        F1GrenadeProjectile near = thrown.get(0) == far ? thrown.get(1) : thrown.get(0);
        assertTrue(near instanceof M67GrenadeProjectile);
        // Speed is compared as the length of each grenade's movement vector.
        assertTrue(near.getDeltaMovement().length() < far.getDeltaMovement().length());
        assertNull(pockets(player).getItem(1));
    }

    @Test
    void aThrowWithoutADrawGoesAtOnceAndARigGrenadeIsDrawnNextWhenThePocketsHaveNone() {
        ServerPlayer player = playerWith(true, ModItems.F1_GRENADE.get());
        ItemStack rig = new ItemStack(ModItems.POYAS_RIG.get());
        RigItem rigItem = (RigItem) rig.getItem();
        GridInventory grid = new GridInventory(rigItem.getGridWidth(), rigItem.getGridHeight());
        // The rig holds an M67 at cell 1,0, and the pockets hold only the F1 in pocket 0.
        grid.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.M67_GRENADE.get()), 1, 1), 1, 0));
        RigUtils.saveInventory(rig, grid, player.registryAccess());
        player.getData(ModAttachments.CHARACTER).getSlot(EquipmentSlotType.TACTICAL_RIG)
                .setItem(new PlacedItem(new GridItem(rig, 1, 1), 0, 0));

        // THROW_NEAR with nothing drawn throws the pocket grenade at once.
        List<String> out = sent(() -> cook(player, GrenadeCookAction.THROW_NEAR, 0));
        assertEquals(1, thrownBy(player).size());
        assertNull(pockets(player).getItem(0));
        // The next draw comes from the rig cell 1,0; the line still carries pocketSlot=0.
        assertTrue(out.contains("[payload] syvilor:grenade_cook_start GrenadeCookStartPacket[source=RIG, gridX=1, gridY=0, "
                + "pocketSlot=0, containerPos=" + BlockPos.ZERO + ", armed=false]"), out.toString());
    }
}
