/*
 * Takes one item out of a player's gear, stash or open loot container and drops it into the world
 * as an entity. handle runs on the server thread and applies the stash guard and the
 * raid-dimension check. extract then picks a helper by source; the helper copies the stack,
 * removes the original and returns the copy. If a stack comes back, the player drops it as its
 * thrower, and then the changed area is resynced and the character is broadcast to trackers.
 * Corpse and nested sources always yield null.
 */
package syvilor.network.context;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DropItemPacketHandler {

    public static void handle(DropItemPacket packet, IPayloadContext context) {
        // Packets arriving on the client are ignored; everything else is queued onto the main
        // server thread.
        if (context.flow().isClientbound()) return;
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The guard runs before the dimension test, and either refusal leaves all data
            // untouched and sends nothing.
            if (RaidStashGuard.blocks(player, packet.source())) return;
            // Dropping back into the raid world only exists on the raid map.
            if (!RaidGameplayEvents.isRaidDimension(player.level())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            ItemStack toDrop = extract(packet, player, character, stashData);
            // A null or empty stack ends the request: nothing is dropped, and no sync or broadcast
            // follows.
            if (toDrop == null || toDrop.isEmpty()) return;

            ItemEntity entity = player.drop(toDrop, false);
            // drop may return null, so the thrower is set only when an entity was actually
            // created.
            if (entity != null) entity.setThrower(player);

            // Unlike the discard handler, CONTAINER gets its own resync here, because extraction
            // changed a container's inventory rather than the player's data.
            switch (packet.source()) {
                case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                case POCKET -> CharacterSyncUtil.syncPockets(player, character);
                // This cannot be null: extractEquipment returns null for a missing slot, and that
                // ends the request at the empty-stack check.
                case EQUIPMENT -> CharacterSyncUtil.syncSlot(player, character, packet.equipmentSlot());
                case STASH -> PacketDistributor.sendToPlayer(player,
                        new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                case CONTAINER -> syncContainer(player, packet);
                case CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                        NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> {}
            }
            // This broadcast is sent after each successful drop, even one from a container where
            // the character data did not change.
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    private static ItemStack extract(DropItemPacket p, ServerPlayer player,
                                     CharacterData character, StashData stashData) {
        return switch (p.source()) {
            case RIG -> extractFromRig(p, player, character);
            case BACKPACK -> extractFromBackpack(p, player, character);
            case POUCH -> extractFromPouch(p, player, character);
            case POCKET -> extractFromPocket(p, character);
            case EQUIPMENT -> extractEquipment(p, character);
            case STASH -> extractFromStash(p, stashData);
            case CONTAINER -> extractFromContainer(p, player);
            case CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                    NESTED_CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> null;
        };
    }

    /**
     * Two checks come before any removal: the position must resolve to a container for this
     * player, and the requested cell must already be revealed by search. If either fails, the
     * result is null.
     */
    private static ItemStack extractFromContainer(DropItemPacket p, ServerPlayer player) {
        ContainerHandle container = ContainerResolver.resolve(player, p.containerPos());
        if (container == null) return null;
        if (!SearchManager.isRevealed(p.containerPos(), p.gridX(), p.gridY())) return null;

        GridInventory inv = container.getInventory();
        var item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return null;
        // The copy is taken before removeItem, so the dropped entity gets its own ItemStack rather
        // than the one the grid entry held.
        ItemStack stack = item.getItem().getStack().copy();
        inv.removeItem(item);
        // Marks the container as modified after the removal. The client's view is refreshed
        // separately by syncContainer.
        container.setChanged();
        return stack;
    }

    /**
     * Resolves the container a second time, after extraction, and sends its current contents, type
     * name, size and layout as a fresh open payload. If the container no longer resolves, nothing
     * is sent.
     */
    private static void syncContainer(ServerPlayer player, DropItemPacket p) {
        ContainerHandle container = ContainerResolver.resolve(player, p.containerPos());
        if (container == null) return;
        // Contents changed (item extracted) — re-send so the open screen stays in sync.
        PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(p.containerPos(),
                container.getInventory().saveNBT(player.registryAccess()), container.typeName(),
                container.gridWidth(), container.gridHeight(), container.layout()));
    }

    /**
     * Copies the stash item covering (gridX, gridY), removes it from the stash grid and returns
     * the copy; returns null when the cell is empty.
     */
    private static ItemStack extractFromStash(DropItemPacket p, StashData stashData) {
        GridInventory stash = stashData.getStash();
        var item = stash.getItemAt(p.gridX(), p.gridY());
        if (item == null) return null;
        ItemStack stack = item.getItem().getStack().copy();
        stash.removeItem(item);
        return stack;
    }

    /**
     * Uses the same lookup as the discard handler's rig path, but copies the stack before removal
     * and saves the edited grid back to the rig stack before returning the copy. Returns null when
     * no rig is worn, the stack is not a RigItem, or the cell is empty.
     */
    private static ItemStack extractFromRig(DropItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty()) return null;
        ItemStack rigStack = rig.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return null;
        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
        var item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return null;
        ItemStack stack = item.getItem().getStack().copy();
        inv.removeItem(item);
        RigUtils.saveInventory(rigStack, inv, player.registryAccess());
        return stack;
    }

    /**
     * Same steps as extractFromRig, using the worn backpack and its BackpackItem grid size.
     */
    private static ItemStack extractFromBackpack(DropItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData bp = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bp == null || bp.isEmpty()) return null;
        ItemStack bpStack = bp.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return null;
        GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
        var item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return null;
        ItemStack stack = item.getItem().getStack().copy();
        inv.removeItem(item);
        BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
        return stack;
    }

    /**
     * Same steps as extractFromRig, using the worn pouch and its PouchItem grid size.
     */
    private static ItemStack extractFromPouch(DropItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData pouch = character.getSlot(EquipmentSlotType.POUCH);
        if (pouch == null || pouch.isEmpty()) return null;
        ItemStack pouchStack = pouch.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return null;
        GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
        var item = inv.getItemAt(p.gridX(), p.gridY());
        if (item == null) return null;
        ItemStack stack = item.getItem().getStack().copy();
        inv.removeItem(item);
        PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
        return stack;
    }

    /**
     * Pockets are addressed by index. The stack is copied before removeItem clears that slot, and
     * the removal acts on CharacterData's pocket inventory directly, with no save step.
     */
    private static ItemStack extractFromPocket(DropItemPacket p, CharacterData character) {
        PocketInventory pockets = character.getPocketInventory();
        var item = pockets.getItem(p.pocketSlot());
        if (item == null) return null;
        ItemStack stack = item.getItem().getStack().copy();
        pockets.removeItem(p.pocketSlot());
        return stack;
    }

    /**
     * Drops the worn item itself: its stack is copied and the slot is cleared. Returns null when
     * no slot was sent or the slot is empty.
     */
    private static ItemStack extractEquipment(DropItemPacket p, CharacterData character) {
        if (p.equipmentSlot() == null) return null;
        EquipmentSlotData slot = character.getSlot(p.equipmentSlot());
        if (slot == null || slot.isEmpty()) return null;
        ItemStack stack = slot.getItem().getItem().getStack().copy();
        slot.clear();
        return stack;
    }
}
