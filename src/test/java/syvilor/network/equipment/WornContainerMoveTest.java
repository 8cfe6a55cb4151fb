/*
 * Exercises the server's handling of payloads that move items into the worn rig, backpack and
 * pouch, and out of them into a stash container, using a joined test player. Each test gets its
 * own player from freshPlayer. It equips containers by writing straight into the character's
 * equipment slots and stages items in the stash or in container grids. Container grids are saved
 * back onto their stacks before TestHost.sendAs delivers the payload. Refused moves are checked by
 * the unchanged rotation of the staged item and by the item counts left in each grid.
 */
package syvilor.network.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveToRigPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Moves into the worn rig, backpack and pouch, sent as payloads: from a worn slot and from the stash; and out of them into a stash container. */
class WornContainerMoveTest {

    /**
     * Shared counter that gives every joined player a distinct name, so no two tests act on the
     * same player; incrementAndGet makes the first name end in 1.
     */
    private static final AtomicInteger PLAYERS = new AtomicInteger();

    private static ServerPlayer freshPlayer() {
        return TestHost.join("WornMover" + PLAYERS.incrementAndGet());
    }

    private static CharacterData character(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER);
    }

    private static GridInventory stashOf(ServerPlayer player) {
        return player.getData(ModAttachments.STASH).getStash();
    }

    /**
     * Wraps a new stack in a 1x1 grid item placed directly in the slot, bypassing any payload. It
     * returns that same stack instance so tests can compare identity later and read the grid
     * stored on it.
     */
    private static ItemStack wear(ServerPlayer player, EquipmentSlotType slot, Item item) {
        ItemStack stack = new ItemStack(item);
        character(player).getSlot(slot).setItem(new PlacedItem(new GridItem(stack, 1, 1)));
        return stack;
    }

    /**
     * Reads the grid stored on the worn stack, sized by the backpack item's own width and height.
     * The cast fails if the stack holds another item. Edits to the returned grid reach the stack
     * only after BackpackUtils.saveInventory.
     */
    private static GridInventory backpackOf(ServerPlayer player, ItemStack stack) {
        BackpackItem bp = (BackpackItem) stack.getItem();
        return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
    }

    private static GridInventory rigOf(ServerPlayer player, ItemStack stack) {
        RigItem rig = (RigItem) stack.getItem();
        return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
    }

    private static GridInventory pouchOf(ServerPlayer player, ItemStack stack) {
        PouchItem pouch = (PouchItem) stack.getItem();
        return PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
    }

    /** A two-wide item at the stash's corner with a neighbour right below its first cell. */
    private static PlacedItem wideItemOverANeighbour(GridInventory stash) {
        // The wide item covers cells (0,0) and (1,0), and the razor sits at (0,1). Turned to one
        // wide and two high, the item would need (0,0) and (0,1), so a rotation left in place
        // would overlap the razor.
        PlacedItem wide = new PlacedItem(new GridItem(new ItemStack(ModItems.AMMO_5_45X39_PS.get()), 2, 1), 0, 0);
        assertTrue(stash.placeItem(wide));
        assertTrue(stash.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.RAZOR.get()), 1, 1), 0, 1)));
        return wide;
    }

    /** The stash as it would be read back after a save: every item is still there. */
    private static int itemsAfterReload(ServerPlayer player, GridInventory stash) {
        // Builds an empty grid of the same size and loads the saved stash into it. An item lost or
        // left overlapping in the saved form would then show as a count other than the two placed.
        GridInventory reloaded = new GridInventory(stash.getWidth(), stash.getHeight());
        reloaded.loadNBT(stash.saveNBT(player.registryAccess()), player.registryAccess());
        return reloaded.getItems().size();
    }

    @Test
    void theWornBackpackMovedIntoItselfStaysWornWithItsContents() {
        ServerPlayer player = freshPlayer();
        ItemStack backpack = wear(player, EquipmentSlotType.BACKPACK, ModItems.SCAVBACKPACK.get());
        GridInventory inside = backpackOf(player, backpack);
        assertTrue(inside.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.RAZOR.get()), 1, 1), 0, 0)));
        // Saves the razor onto the stack so the handler reads a backpack that is not empty.
        BackpackUtils.saveInventory(backpack, inside, player.registryAccess());

        // Asks the server to put the backpack slot's own item into the worn backpack.
        TestHost.sendAs(player, new MoveEquipToBackpackPacket(EquipmentSlotType.BACKPACK, -1, -1, false));

        // assertSame requires the very same stack instance still in the slot, not an equal copy.
        assertSame(backpack, character(player).getEquippedItem(EquipmentSlotType.BACKPACK).getItem().getStack());
        // One item means the razor saved earlier is still inside.
        assertEquals(1, backpackOf(player, backpack).getItems().size());
    }

    @Test
    void theWornRigMovedIntoItselfStaysWorn() {
        ServerPlayer player = freshPlayer();
        ItemStack rig = wear(player, EquipmentSlotType.TACTICAL_RIG, ModItems.SCAV_VEST.get());

        TestHost.sendAs(player, new MoveEquipToRigPacket(EquipmentSlotType.TACTICAL_RIG, -1, -1, false));

        assertSame(rig, character(player).getEquippedItem(EquipmentSlotType.TACTICAL_RIG).getItem().getStack());
        // An empty rig grid shows the rig was not stored inside itself.
        assertTrue(rigOf(player, rig).getItems().isEmpty());
    }

    @Test
    void theWornPouchMovedIntoItselfStaysWorn() {
        ServerPlayer player = freshPlayer();
        ItemStack pouch = wear(player, EquipmentSlotType.POUCH, ModItems.SECURE_CONTAINER_ALPHA.get());

        TestHost.sendAs(player, new MoveEquipToPouchPacket(EquipmentSlotType.POUCH, -1, -1, false));

        assertSame(pouch, character(player).getEquippedItem(EquipmentSlotType.POUCH).getItem().getStack());
        // The pouch grid started empty, so any item here would be the pouch itself.
        assertTrue(pouchOf(player, pouch).getItems().isEmpty());
    }

    @Test
    void aTurnedStashItemRefusedByTheBackpackKeepsItsStashFootprint() {
        ServerPlayer player = freshPlayer();
        wear(player, EquipmentSlotType.BACKPACK, ModItems.SCAVBACKPACK.get());
        GridInventory stash = stashOf(player);
        PlacedItem wide = wideItemOverANeighbour(stash);

        // Turned, it would run past the backpack's bottom row.
        TestHost.sendAs(player, new MoveToBackpackPacket(0, 0, 0, 4, true));

        // The refused item is checked on the same PlacedItem object left in the stash. It must
        // come back unturned, keeping its two-wide footprint.
        assertFalse(wide.getItem().isRotated());
        // Two means both the wide item and the razor below it survive the round trip.
        assertEquals(2, itemsAfterReload(player, stash));
    }

    @Test
    void aTurnedStashItemRefusedByThePouchKeepsItsStashFootprint() {
        ServerPlayer player = freshPlayer();
        wear(player, EquipmentSlotType.POUCH, ModItems.SECURE_CONTAINER_ALPHA.get());
        GridInventory stash = stashOf(player);
        PlacedItem wide = wideItemOverANeighbour(stash);

        // Turned, it would run past the pouch's bottom row.
        TestHost.sendAs(player, new MoveToPouchPacket(0, 0, 0, 1, true));

        assertFalse(wide.getItem().isRotated());
        assertEquals(2, itemsAfterReload(player, stash));
    }

    @Test
    void aTurnedStashItemRefusedByTheRigKeepsItsStashFootprint() {
        ServerPlayer player = freshPlayer();
        wear(player, EquipmentSlotType.TACTICAL_RIG, ModItems.SCAV_VEST.get());
        GridInventory stash = stashOf(player);
        PlacedItem wide = wideItemOverANeighbour(stash);

        // Turned, it would run past the rig's bottom row.
        TestHost.sendAs(player, new MoveToRigPacket(0, 0, 1, 1, true));

        assertFalse(wide.getItem().isRotated());
        assertEquals(2, itemsAfterReload(player, stash));
    }

    @Test
    void aStashContainerRefusesAnItemItDoesNotAllowFromTheRigOrThePouch() {
        ServerPlayer player = freshPlayer();
        ItemStack rig = wear(player, EquipmentSlotType.TACTICAL_RIG, ModItems.SCAV_VEST.get());
        ItemStack pouch = wear(player, EquipmentSlotType.POUCH, ModItems.SECURE_CONTAINER_ALPHA.get());
        GridInventory inRig = rigOf(player, rig);
        GridInventory inPouch = pouchOf(player, pouch);
        assertTrue(inRig.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.RAZOR.get()), 1, 1), 0, 0)));
        assertTrue(inPouch.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.RAZOR.get()), 1, 1), 0, 0)));
        // Both grids are saved onto their stacks so the handlers find a razor at (0,0) in each.
        RigUtils.saveInventory(rig, inRig, player.registryAccess());
        PouchUtils.saveInventory(pouch, inPouch, player.registryAccess());
        ItemStack bag = new ItemStack(ModItems.MR_HOLODILNICK_THERMAL_BAG.get());
        // The bag takes its footprint from the size registry and sits at the stash corner, where
        // both payloads target it.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(bag.getItem());
        // The bag sits at the stash corner, so both payloads can target cell (0,0).
        assertTrue(stashOf(player).placeItem(new PlacedItem(new GridItem(bag, size.width(), size.height()), 0, 0)));

        // The thermal bag takes food and drink only.
        TestHost.sendAs(player, new MoveRigItemIntoContainerPacket(0, 0, "STASH", 0, 0, false, -1, BlockPos.ZERO));
        // Same target as the rig move, but the source is the pouch's razor at (0,0).
        TestHost.sendAs(player, new MovePouchItemIntoContainerPacket(0, 0, "STASH", 0, 0, false, -1, BlockPos.ZERO));

        // Each container still holding its one razor shows that both moves were refused and
        // nothing left either source.
        assertEquals(1, rigOf(player, rig).getItems().size());
        assertEquals(1, pouchOf(player, pouch).getItems().size());
    }
}
