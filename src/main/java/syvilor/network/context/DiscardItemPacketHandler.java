/*
 * Destroys one item on the server at a client's request, without putting it into the world. handle
 * moves the work onto the server thread and checks the raid stash guard. discard then picks one
 * helper by source, and that helper looks up the item, removes it and reports whether anything
 * changed. Only after a change does handle resend the affected area and broadcast the character to
 * trackers. Container, corpse and nested-container sources are refused here.
 */
package syvilor.network.context;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DiscardItemPacketHandler {

    public static void handle(DiscardItemPacket packet, IPayloadContext context) {
        // Packets arriving on the client side are ignored, because the work below edits
        // server-side player data.
        if (context.flow().isClientbound()) return;
        // enqueueWork defers the body to the main server thread, so the attachment reads and edits
        // below do not run on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The guard is checked before any data is read, so a blocked source changes nothing
            // and sends nothing.
            if (RaidStashGuard.blocks(player, packet.source())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            boolean changed = discard(packet, player, character, stashData);
            // When nothing was removed, no sync or broadcast is sent.
            if (!changed) return;

            // This is reached only for the six sources whose helper can return true, so the no-op
            // branch below never runs from here. Each case resends just the area that changed, and
            // STASH sends the whole stash as NBT.
            switch (packet.source()) {
                case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                case POCKET -> CharacterSyncUtil.syncPockets(player, character);
                // equipmentSlot cannot be null here: discardEquipment returns false for null, and
                // control has already left at the changed check.
                case EQUIPMENT -> CharacterSyncUtil.syncSlot(player, character, packet.equipmentSlot());
                case STASH -> PacketDistributor.sendToPlayer(player,
                        new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                case CONTAINER, CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                        NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> {}
            }
            // This broadcast follows every successful discard, whatever the source, stash
            // included.
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    // Returns true if something was discarded.
    private static boolean discard(DiscardItemPacket packet, ServerPlayer player,
                                   CharacterData character, StashData stashData) {
        return switch (packet.source()) {
            case RIG -> discardFromRig(packet, player, character);
            case BACKPACK -> discardFromBackpack(packet, player, character);
            case POUCH -> discardFromPouch(packet, player, character);
            case POCKET -> discardFromPocket(packet, character);
            case EQUIPMENT -> discardEquipment(packet, character);
            case STASH -> discardFromStash(packet, stashData);
            case CONTAINER, CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                    NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> false;
        };
    }

    /**
     * Finds the item covering cell (gridX, gridY) in the worn rig's grid and removes it. The grid
     * size comes from the RigItem itself. Returns false with no change when no rig is worn, the
     * stack is not a RigItem, or the cell is empty.
     */
    private static boolean discardFromRig(DiscardItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty()) return false;
        ItemStack rigStack = rig.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;
        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
        PlacedItem item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return false;
        inv.removeItem(item);   // a discard is permanent — the item never reaches the world
        // The grid read from rigStack is passed back to saveInventory once it has been edited. The
        // backpack and pouch helpers repeat this read, remove and save sequence.
        RigUtils.saveInventory(rigStack, inv, player.registryAccess());
        return true;
    }

    /**
     * Same steps as discardFromRig, for the worn backpack and its BackpackItem grid size.
     */
    private static boolean discardFromBackpack(DiscardItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData bp = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bp == null || bp.isEmpty()) return false;
        ItemStack bpStack = bp.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return false;
        GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
        PlacedItem item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return false;
        inv.removeItem(item);
        BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
        return true;
    }

    /**
     * Same steps as discardFromRig, for the worn pouch and its PouchItem grid size.
     */
    private static boolean discardFromPouch(DiscardItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData pouch = character.getSlot(EquipmentSlotType.POUCH);
        if (pouch == null || pouch.isEmpty()) return false;
        ItemStack pouchStack = pouch.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return false;
        GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
        PlacedItem item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return false;
        inv.removeItem(item);
        PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
        return true;
    }

    /**
     * Pockets are addressed by the pocketSlot index, not by grid cells. The removal acts on
     * CharacterData's pocket inventory directly, with no save step.
     */
    private static boolean discardFromPocket(DiscardItemPacket p, CharacterData character) {
        PocketInventory pockets = character.getPocketInventory();
        PlacedItem item = pockets.getItem(p.pocketSlot());
        if (item == null) return false;
        pockets.removeItem(p.pocketSlot());
        return true;
    }

    /**
     * Clears the whole equipment slot named by the packet. Returns false when no slot was sent or
     * the slot is already empty.
     */
    private static boolean discardEquipment(DiscardItemPacket p, CharacterData character) {
        if (p.equipmentSlot() == null) return false;
        EquipmentSlotData slot = character.getSlot(p.equipmentSlot());
        if (slot == null || slot.isEmpty()) return false;
        slot.clear();
        return true;
    }

    /**
     * Removes the stash item covering (gridX, gridY) directly on the stash grid; handle then
     * resends the full stash.
     */
    private static boolean discardFromStash(DiscardItemPacket p, StashData stashData) {
        GridInventory stash = stashData.getStash();
        PlacedItem item = stash.getItemAt(p.gridX(), p.gridY());
        if (item == null) return false;
        stash.removeItem(item);
        return true;
    }
}
