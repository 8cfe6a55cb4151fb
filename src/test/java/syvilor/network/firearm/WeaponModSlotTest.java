/*
 * Checks that removing a mod from a gun stored in an equipped tactical rig puts the removed part
 * back into that rig. The rig's grid is built on its own, saved into the rig stack, and the stack
 * is equipped; the REMOVE packet is then sent as the player. Afterwards a fresh grid is read back
 * from the same rig stack, so only changes the handler wrote into the stack are seen.
 */
package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Installing and removing weapon mods through their payload. */
class WeaponModSlotTest {

    // A part removed from a gun in the rig is put into the rig, and the gun no longer holds it.
    @Test
    void aPartRemovedFromAGunInTheRigLandsInTheRig() {
        ServerPlayer player = TestHost.join("Gunsmith");
        var registries = player.registryAccess();
        ItemStack gun = new ItemStack(ModItems.GLOCK17.get());
        ((FirearmItem) gun.getItem()).installDefaultMods(gun);
        ItemStack rig = new ItemStack(ModItems.POYAS_RIG.get());
        RigItem rigItem = (RigItem) rig.getItem();
        GridInventory rigGrid = new GridInventory(rigItem.getGridWidth(), rigItem.getGridHeight());
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(gun);
        // The gun takes its registered footprint at cell 0,0, which is where the packet later
        // points; assertTrue guards that it fits.
        assertTrue(rigGrid.placeItem(new PlacedItem(new GridItem(gun, size.width(), size.height()), 0, 0)));
        // The grid is a separate object, so it must be written into the rig stack before equipping
        // for the handler to find the gun.
        RigUtils.saveInventory(rig, rigGrid, registries);
        player.getData(ModAttachments.CHARACTER).getSlot(EquipmentSlotType.TACTICAL_RIG)
                .setItem(new PlacedItem(new GridItem(rig, 1, 1), 0, 0));

        // The source is the gun at RIG cell 0,0 with no pocket or container; the target is RIG
        // with every coordinate -1, and the checks below only ask that the part ends up somewhere
        // in the rig.
        TestHost.sendAs(player, new WeaponModSlotPacket(WeaponModSlotPacket.Action.REMOVE, "receiver",
                DragSource.RIG, 0, 0, -1, BlockPos.ZERO, null, DragSource.RIG, -1, -1, -1, BlockPos.ZERO));

        // Rebuilding the grid from the stack, rather than reusing rigGrid, proves the handler
        // saved its change back.
        GridInventory after = RigUtils.getInventory(rig, rigItem.getGridWidth(), rigItem.getGridHeight(), registries);
        ItemStack gunAfter = after.getItemAt(0, 0).getItem().getStack();
        assertTrue(((FirearmItem) gunAfter.getItem()).getInstalledModStack(gunAfter, "receiver").isEmpty());
        // The part taken from the "receiver" slot is expected as exactly one GLOCK17_SLIDE item
        // anywhere in the rig.
        assertEquals(1, after.getItems().stream()
                .filter(p -> p.getItem().getStack().is(ModItems.GLOCK17_SLIDE.get())).count(), "the slide is in the rig");
    }
}
