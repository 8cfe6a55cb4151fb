/*
 * Handles a pickup request on the server by placing a dropped item into the player's character
 * storage in a fixed order. It tries an empty equipment slot the item can be worn in, then a free
 * pocket for 1x1 items, then the grids of the equipped tactical rig, backpack and pouch. The first
 * success discards the entity, syncs the changed slot or the pockets, and awards looting
 * experience; if all fail, a PickupFailedPacket goes back. One GridItem is shared by every
 * attempt, and a grid attempt that rotates it undoes the rotation when it fails.
 */
package syvilor.network.pickup;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.reputation.LootingExperience;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PickupItemPacketHandler {

    /**
     * Compared with distanceTo between the player's and the item's positions, in blocks. A request
     * for an item more than two blocks away is ignored without any reply to the client.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(PickupItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The cast relies on this payload being handled on the server, where the context
            // player is a ServerPlayer.
            ServerPlayer player = (ServerPlayer) context.player();
            // An ID that no longer resolves, or that resolves to a non-item entity, ends the
            // request silently. A repeat request for an item already picked up therefore does
            // nothing.
            Entity entity = player.level().getEntity(packet.entityId());

            if (!(entity instanceof ItemEntity itemEntity)) return;
            if (player.distanceTo(itemEntity) > MAX_REACH) return;

            // The stack is copied, so placing it in storage leaves the entity's own stack
            // untouched until the entity is discarded.
            ItemStack stack = itemEntity.getItem().copy();
            if (stack.isEmpty()) return;

            // The registry gives the item's footprint in grid cells. That footprint decides the
            // pocket check and how the item fits into the rig, backpack and pouch grids.
            var size = GridItemSizeRegistry.getSize(stack.getItem());
            GridItem gridItem = new GridItem(stack, size.width(), size.height());

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // Try 1: auto-equip into an empty equipment slot
            EquipmentSlotType equippedSlot = tryEquipItem(player, character, stack, gridItem);
            // Worn gear is synced by slot and also broadcast to trackers. Discarding the entity
            // removes it from the world, so a repeat request finds nothing.
            if (equippedSlot != null) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, equippedSlot);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // Try 2: 1x1 items go to pockets
            if (size.width() == 1 && size.height() == 1 && tryPlaceInPocket(character, gridItem)) {
                itemEntity.discard();
                CharacterSyncUtil.syncPockets(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // Try 3: place in TacticalRig internal grid
            if (tryPlaceInRig(character, gridItem, player)) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // Try 4: place in Backpack internal grid
            if (tryPlaceInBackpack(character, gridItem, player)) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // Try 5: place in Pouch internal grid
            if (tryPlaceInPouch(character, gridItem, player)) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // All failed — notify client
            PacketDistributor.sendToPlayer(player, new PickupFailedPacket(), new CustomPacketPayload[0]);
        });
    }

    /**
     * Uses the GridItem's current dimensions, which reflect any rotation kept by a successful grid
     * placement.
     */
    private static void awardLootXp(ServerPlayer player, ItemStack stack, GridItem gridItem) {
        LootingExperience.awardLootItemOnce(
                player, stack, gridItem.getWidth(), gridItem.getHeight());
    }

    /**
     * Try to equip the item into its first valid empty slot.
     * Returns the slot type if equipped, null otherwise.
     */
    private static EquipmentSlotType tryEquipItem(ServerPlayer player, CharacterData character, ItemStack stack, GridItem gridItem) {
        // Only EquipmentItem instances can be worn; everything else moves on to the pockets and
        // grids.
        if (!(stack.getItem() instanceof EquipmentItem eq)) {
            return null;
        }

        // Slots are tried in the order the item lists them, skipping missing and occupied ones. An
        // item valid for two slots goes into the first empty one, and a refused equip moves on to
        // the next slot.
        for (EquipmentSlotType targetSlot : eq.getValidSlots()) {
            EquipmentSlotData slot = character.getSlot(targetSlot);
            if (slot == null || !slot.isEmpty()) {
                continue;
            }
            // The item is placed at origin 0,0 because an equipment slot holds only that single
            // placed item.
            PlacedItem placed = new PlacedItem(gridItem, 0, 0);
            if (EquipmentService.equip(player, character, targetSlot, placed)) {
                return targetSlot;
            }
        }

        return null;
    }

    private static boolean tryPlaceInRig(CharacterData character, GridItem gridItem, ServerPlayer player) {
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) {
            return false;
        }

        // The slot holds a placed item that wraps a grid item. Its stack is the rig itself, and
        // the rig's contents are stored on that stack.
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) {
            return false;
        }

        // Loads the rig's current contents into a grid sized by the rig item. After a placement,
        // the whole grid is saved back onto the rig stack.
        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
        List<RigSlot> layout = rigItem.getLayout();

        if (tryAddToGridWithLayout(inv, gridItem, layout)) {
            RigUtils.saveInventory(rigStack, inv, player.registryAccess());
            return true;
        }

        // Try rotated
        gridItem.rotate();
        if (tryAddToGridWithLayout(inv, gridItem, layout)) {
            RigUtils.saveInventory(rigStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate(); // restore
        return false;
    }

    private static boolean tryAddToGridWithLayout(GridInventory inv, GridItem item, List<RigSlot> layout) {
        // Scans row by row from the top-left and takes the first cell where the grid has room and
        // the item's rectangle lies inside the rig layout. The result of placing there is
        // returned, and no other cells are tried.
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
        }
        return false;
    }

    private static boolean tryPlaceInBackpack(CharacterData character, GridItem gridItem, ServerPlayer player) {
        EquipmentSlotData bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bpSlot == null || bpSlot.isEmpty()) {
            return false;
        }

        ItemStack bpStack = bpSlot.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) {
            return false;
        }

        GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
        List<BackpackSlot> layout = bpItem.getLayout();

        // Uses the same two-pass placement as the rig, but the layout check is
        // fitsInBackpackLayout against the backpack's own slot list.
        if (tryAddToBackpackGrid(inv, gridItem, layout)) {
            BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddToBackpackGrid(inv, gridItem, layout)) {
            BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
            return true;
        }

        // Undoing the failed rotation keeps the item in its original orientation for the pouch
        // attempt that follows.
        gridItem.rotate();
        return false;
    }

    private static boolean tryAddToBackpackGrid(GridInventory inv, GridItem item, List<BackpackSlot> layout) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    if (fitsInBackpackLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
        }
        return false;
    }

    private static boolean fitsInBackpackLayout(List<BackpackSlot> layout, int startX, int startY, int w, int h) {
        // True only when the whole item rectangle lies inside one layout slot, so an item
        // straddling two adjacent slots fails, and an empty layout never fits. Example: a slot at
        // x=0, y=0, 2 wide and 3 high accepts an item at (1,1) that is 1 wide and 2 high, since
        // 1+1<=2 and 1+2<=3. An item 2 wide at x=1 is refused, since 1+2>2.
        for (BackpackSlot slot : layout) {
            if (startX >= slot.x() && startX + w <= slot.x() + slot.width()
                    && startY >= slot.y() && startY + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }

    private static boolean tryPlaceInPocket(CharacterData character, GridItem gridItem) {
        PocketInventory pockets = character.getPocketInventory();
        // Pockets are indexes 0 to 3, each holding one item at 0,0. The first null index is
        // filled, and when all four are taken the method fails.
        for (int i = 0; i < 4; i++) {
            if (pockets.getItem(i) == null) {
                pockets.setItem(i, new PlacedItem(gridItem, 0, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * The last storage tried. It mirrors the backpack attempt with the pouch's grid, layout and
     * utilities, including undoing the rotation when both orientations fail.
     */
    private static boolean tryPlaceInPouch(CharacterData character, GridItem gridItem, ServerPlayer player) {
        EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
        if (pouchSlot == null || pouchSlot.isEmpty()) {
            return false;
        }

        ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) {
            return false;
        }

        GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
        List<PouchSlot> layout = pouchItem.getLayout();

        if (tryAddToPouchGrid(inv, gridItem, layout)) {
            PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddToPouchGrid(inv, gridItem, layout)) {
            PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate();
        return false;
    }

    private static boolean tryAddToPouchGrid(GridInventory inv, GridItem item, List<PouchSlot> layout) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    if (fitsInPouchLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
        }
        return false;
    }

    private static boolean fitsInPouchLayout(List<PouchSlot> layout, int startX, int startY, int w, int h) {
        // Applies the same one-slot containment rule as fitsInBackpackLayout to the pouch's layout
        // slots.
        for (PouchSlot slot : layout) {
            if (startX >= slot.x() && startX + w <= slot.x() + slot.width()
                    && startY >= slot.y() && startY + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }
}
