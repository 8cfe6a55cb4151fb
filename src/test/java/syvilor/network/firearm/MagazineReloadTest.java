/*
 * Tests the firearm payloads as a player sends them: loading rounds into a magazine, unloading
 * one, reloading with a chosen magazine, a plain reload and a shot. Magazines and ammo are laid
 * into the stash grid with their registered footprints. Guns are worn empty in equipment slots.
 * Reloads take time, so tests either tick the host until the gun stops reloading or assert that a
 * second payload is ignored meanwhile. Caliber and magazine type decide what is accepted, and the
 * tests check both the gun's state and what is left in the stash.
 */
package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Loading rounds into magazines and reloading guns through their payloads, caliber-checked. */
class MagazineReloadTest {

    /**
     * Incremented before each join, giving every test its own player.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();
    /**
     * The round id stored in magazines and chambers, used both to fill magazines and to compare
     * what was loaded.
     */
    private static final String PST = "syvilor:9x19_pst_gzh";

    private static ServerPlayer freshPlayer() {
        return TestHost.join("MagazineShooter" + PLAYERS.incrementAndGet());
    }

    private static GridInventory stashOf(ServerPlayer player) {
        return player.getData(ModAttachments.STASH).getStash();
    }

    /** Puts the stack in the stash at x,y with its own footprint. */
    private static ItemStack put(ServerPlayer player, ItemStack stack, int x, int y) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
        // Placement must succeed, so overlapping footprints fail here and not later in a confusing
        // assertion.
        assertTrue(stashOf(player).placeItem(new PlacedItem(new GridItem(stack, size.width(), size.height()), x, y)));
        return stack;
    }

    private static ItemStack magazine(Item item, int rounds, String round) {
        ItemStack mag = new ItemStack(item);
        // Stores exactly `rounds` copies of the id. Zero gives an empty magazine.
        M9A3Mag17Item.setRounds(mag, Collections.nCopies(rounds, round));
        return mag;
    }

    /** Wears an unloaded gun (magazine well as the default instance has it, no rounds) in a slot. */
    private static ItemStack wearEmptyGun(ServerPlayer player, Item item, EquipmentSlotType slot) {
        // The default instance keeps its magazine well as registered. Only the rounds and the
        // chamber are emptied below.
        ItemStack gun = item.getDefaultInstance();
        FirearmItem firearm = (FirearmItem) item;
        firearm.setMagazineRounds(gun, List.of());
        firearm.clearChamber(gun);
        player.getData(ModAttachments.CHARACTER).getSlot(slot).setItem(new PlacedItem(new GridItem(gun, 1, 1)));
        return gun;
    }

    private static FirearmItem gunOf(ItemStack gun) {
        return (FirearmItem) gun.getItem();
    }

    /** Ticks until the gun's reload has run its time, 200 ticks at most. */
    private static void reloadTime(ItemStack gun) {
        // Stops as soon as the reload ends. It does not fail after 200 ticks on its own, so
        // callers assert afterwards.
        for (int i = 0; i < 200 && gunOf(gun).isReloading(gun); i++) TestHost.get().tick();
    }

    private static ItemStack stashStackAt(ServerPlayer player, int x, int y) {
        PlacedItem placed = stashOf(player).getItemAt(x, y);
        // Returns null for an empty cell.
        return placed == null ? null : placed.getItem().getStack();
    }

    @Test
    void roundsLoadedIntoAMagazineGoIntoTheGunWithIt() {
        ServerPlayer player = freshPlayer();
        ItemStack mag = put(player, magazine(ModItems.M9A3_MAG_17.get(), 0, PST), 0, 0);
        ItemStack ammo = put(player, new ItemStack(ModItems.AMMO_9X19_PST.get(), 20), 4, 0);

        TestHost.sendAs(player, new LoadMagPacket(0, 4, 0, -1, 0, 0, 0, -1));
        // 20 rounds offered to a 17-round magazine: it takes 17.
        assertEquals(Collections.nCopies(17, PST), M9A3Mag17Item.getRounds(mag));
        // 20 - 17 = 3 rounds left in the stack.
        assertEquals(3, ammo.getCount());

        ItemStack gun = wearEmptyGun(player, ModItems.M9A3.get(), EquipmentSlotType.HOLSTER);
        TestHost.sendAs(player, new ReloadWithMagPacket(DragSource.STASH, 0, 0, -1, EquipmentSlotType.HOLSTER));
        // The reload chambers one of the 17 rounds, leaving 16 in the magazine.
        assertEquals(PST, gunOf(gun).getChamberedRound(gun));
        assertEquals(16, gunOf(gun).getMagazineAmmo(gun));
        ItemStack oldMag = stashStackAt(player, 0, 0);
        // The gun's previous empty magazine is put where the loaded one lay, so the stack at (0,
        // 0) is a different, empty magazine.
        assertNotSame(mag, oldMag, "the gun's empty magazine takes the freed spot");
        assertTrue(oldMag.is(ModItems.M9A3_MAG_17.get()));
        assertEquals(0, M9A3Mag17Item.getAmmo(oldMag));

        // One tick in, the gun is still reloading. This shows the payload starts a timed reload
        // and does not finish it at once.
        TestHost.get().tick();
        assertTrue(gunOf(gun).isReloading(gun), "the reload takes its time");
        reloadTime(gun);
        assertFalse(gunOf(gun).isReloading(gun));
    }

    @Test
    void aMagazineTakesOnlyItsCaliberUpToTheAskedCountAndItsCapacity() {
        ServerPlayer player = freshPlayer();
        ItemStack pistolMag = put(player, magazine(ModItems.M9A3_MAG_17.get(), 0, PST), 0, 0);
        ItemStack rifleMag = put(player, magazine(ModItems.AK74_MAG_30.get(), 0, PST), 2, 0);
        ItemStack ps545 = put(player, new ItemStack(ModItems.AMMO_5_45X39_PS.get(), 40), 5, 0);
        ItemStack ps762 = put(player, new ItemStack(ModItems.AMMO_7_62X39_PS.get(), 40), 6, 0);

        // 5.45 rounds into the 9 mm pistol magazine, then 7.62 rounds into the AK-74 magazine.
        // Both are caliber mismatches, so nothing moves.
        TestHost.sendAs(player, new LoadMagPacket(0, 5, 0, -1, 0, 0, 0, -1));
        TestHost.sendAs(player, new LoadMagPacket(0, 6, 0, -1, 0, 2, 0, -1));
        assertEquals(0, M9A3Mag17Item.getAmmo(pistolMag));
        assertEquals(0, M9A3Mag17Item.getAmmo(rifleMag));
        assertEquals(40, ps545.getCount());
        assertEquals(40, ps762.getCount());

        // The extra last argument asks for 5 rounds, and exactly 5 are loaded.
        TestHost.sendAs(player, new LoadMagPacket(0, 5, 0, -1, 0, 2, 0, -1, 5));
        assertEquals(5, M9A3Mag17Item.getAmmo(rifleMag));
        // The first unlimited load tops up to capacity, 5 + 25 = 30, leaving 40 - 30 = 10. The
        // second finds the magazine full and takes nothing.
        TestHost.sendAs(player, new LoadMagPacket(0, 5, 0, -1, 0, 2, 0, -1));
        TestHost.sendAs(player, new LoadMagPacket(0, 5, 0, -1, 0, 2, 0, -1));
        assertEquals(30, M9A3Mag17Item.getAmmo(rifleMag));
        assertEquals(10, ps545.getCount());
    }

    @Test
    void aGunTakesOnlyItsOwnMagazinesAndNoneWhileReloading() {
        ServerPlayer player = freshPlayer();
        ItemStack gun = wearEmptyGun(player, ModItems.AK74.get(), EquipmentSlotType.ON_SLING);
        ItemStack akmMag = put(player, ModItems.AKM_MAG_30.get().getDefaultInstance(), 0, 0);
        put(player, ModItems.AK74_6L23_MAG_30.get().getDefaultInstance(), 2, 0);
        put(player, ModItems.AK74_MAG_30.get().getDefaultInstance(), 4, 0);

        TestHost.sendAs(player, new ReloadWithMagPacket(DragSource.STASH, 0, 0, -1, EquipmentSlotType.ON_SLING));
        // The AKM magazine is refused and stays in the stash as the very same stack.
        assertTrue(gunOf(gun).isCompletelyEmpty(gun), "a 7.62 magazine does not fit the AK-74");
        assertSame(akmMag, stashStackAt(player, 0, 0));

        // Every AK-74 magazine fits, the AK-74M's 6L23 too.
        TestHost.sendAs(player, new ReloadWithMagPacket(DragSource.STASH, 2, 0, -1, EquipmentSlotType.ON_SLING));
        assertEquals(ModItems.AK74_6L23_MAG_30.get(), gunOf(gun).getLoadedMagazineItem(gun));
        // The default 6L23 magazine holds 30. One is chambered, leaving 29.
        assertEquals(29, gunOf(gun).getMagazineAmmo(gun));

        TestHost.sendAs(player, new ReloadWithMagPacket(DragSource.STASH, 4, 0, -1, EquipmentSlotType.ON_SLING));
        // Sent while the first reload is still running, so it is ignored and the 6L23 stays
        // loaded.
        assertEquals(ModItems.AK74_6L23_MAG_30.get(), gunOf(gun).getLoadedMagazineItem(gun), "still reloading");
        reloadTime(gun);
        // The same payload is accepted once reloadTime() has let the reload finish.
        TestHost.sendAs(player, new ReloadWithMagPacket(DragSource.STASH, 4, 0, -1, EquipmentSlotType.ON_SLING));
        assertEquals(ModItems.AK74_MAG_30.get(), gunOf(gun).getLoadedMagazineItem(gun));
    }

    @Test
    void aPlainReloadSwapsInTheFullestFittingMagazine() {
        ServerPlayer player = freshPlayer();
        ItemStack gun = wearEmptyGun(player, ModItems.M9A3.get(), EquipmentSlotType.HOLSTER);
        ItemStack few = put(player, magazine(ModItems.M9A3_MAG_17.get(), 5, PST), 0, 0);
        put(player, magazine(ModItems.M9A3_MAG_17.get(), 12, PST), 2, 0);
        ItemStack glockMag = put(player, ModItems.GLOCK17_MAG_17.get().getDefaultInstance(), 4, 0);

        // Of the 5-round and 12-round M9A3 magazines, the 12-round one is chosen. The Glock
        // magazine is left untouched even though it holds more, because it does not fit.
        TestHost.sendAs(player, new ReloadPacket(DragSource.EQUIPMENT, 0, 0, -1, EquipmentSlotType.HOLSTER));
        assertEquals(PST, gunOf(gun).getChamberedRound(gun));
        // 12 rounds: one chambered, 11 in the magazine.
        assertEquals(11, gunOf(gun).getMagazineAmmo(gun));
        assertEquals(0, M9A3Mag17Item.getAmmo(stashStackAt(player, 2, 0)), "the empty one went back in its place");
        assertEquals(5, M9A3Mag17Item.getAmmo(few));
        assertEquals(17, M9A3Mag17Item.getAmmo(glockMag));
    }

    @Test
    void aPumpShotgunIsFedOneShellOfItsOwnCaliberPerReload() {
        ServerPlayer player = freshPlayer();
        ItemStack gun = wearEmptyGun(player, ModItems.MP133.get(), EquipmentSlotType.ON_BACK);
        ItemStack pistolRounds = put(player, new ItemStack(ModItems.AMMO_9X19_PST.get(), 20), 0, 0);
        // The 9 mm rounds sit first in the stash, so taking the buckshot shows the caliber check
        // and not just the first ammo found.
        ItemStack shells = put(player, new ItemStack(ModItems.AMMO_12X70_BUCKSHOT.get(), 5), 1, 0);

        TestHost.sendAs(player, new ReloadPacket(DragSource.EQUIPMENT, 0, 0, -1, EquipmentSlotType.ON_BACK));
        assertEquals("syvilor:12x70_buckshot", gunOf(gun).getChamberedRound(gun));
        // One shell goes to the chamber: 5 - 1 = 4.
        assertEquals(4, shells.getCount());
        reloadTime(gun);
        TestHost.sendAs(player, new ReloadPacket(DragSource.EQUIPMENT, 0, 0, -1, EquipmentSlotType.ON_BACK));
        // After the first reload's time, the second feeds one shell into the magazine: 4 - 1 = 3.
        // The pistol rounds stay at 20.
        assertEquals(1, gunOf(gun).getMagazineAmmo(gun));
        assertEquals(3, shells.getCount());
        assertEquals(20, pistolRounds.getCount());
    }

    @Test
    void aReloadWithNothingToLoadLeavesTheGunReadyToFire() {
        ServerPlayer player = freshPlayer();
        ItemStack gun = wearEmptyGun(player, ModItems.M9A3.get(), EquipmentSlotType.HOLSTER);
        gunOf(gun).setMagazineRounds(gun, Collections.nCopies(5, PST));
        // 5 rounds, one moved to the chamber, leaves 4 in the magazine, as asserted below.
        gunOf(gun).chamberFromMag(gun);
        // Makes the holstered gun the one the shot payload fires.
        player.getData(ModAttachments.CHARACTER).setActiveWeaponSlot(EquipmentSlotType.HOLSTER);
        // The only magazine in reach is an AK-74 one, which does not fit the M9A3.
        put(player, ModItems.AK74_MAG_30.get().getDefaultInstance(), 0, 0);

        TestHost.sendAs(player, new ReloadPacket(DragSource.EQUIPMENT, 0, 0, -1, EquipmentSlotType.HOLSTER));
        assertFalse(gunOf(gun).isReloading(gun), "no fitting magazine, so no reload");
        assertEquals(4, gunOf(gun).getMagazineAmmo(gun));

        // Puts the last shot far in the past, so a change to the current game time below can only
        // come from this shot.
        gun.set(ModDataComponents.LAST_SHOT_TICK.get(), -1000L);
        TestHost.sendAs(player, new ShootPacket(0, 0, 0, 0, 0, 1, 0, 0, 1));
        assertEquals(player.level().getGameTime(), gun.get(ModDataComponents.LAST_SHOT_TICK.get()), "the shot is taken");
    }

    @Test
    void unloadingAMagazineInTheStashPutsItsRoundsBackInTheStash() {
        ServerPlayer player = freshPlayer();
        ItemStack mag = put(player, magazine(ModItems.M9A3_MAG_17.get(), 10, PST), 0, 0);

        TestHost.sendAs(player, new UnloadMagPacket(0, 0, 0, -1, null));
        assertEquals(0, M9A3Mag17Item.getAmmo(mag));
        // Summed over all 9 mm stacks, since the unloaded rounds may be split across several stash
        // entries.
        int inStash = stashOf(player).getItems().stream().map(p -> p.getItem().getStack())
                .filter(s -> s.is(ModItems.AMMO_9X19_PST.get())).mapToInt(ItemStack::getCount).sum();
        assertEquals(10, inStash);
        // The first four pocket slots stay empty, so the rounds went to the stash and not to the
        // pockets.
        for (int i = 0; i < 4; i++) {
            assertNull(player.getData(ModAttachments.CHARACTER).getPocketInventory().getItem(i));
        }
    }
}
