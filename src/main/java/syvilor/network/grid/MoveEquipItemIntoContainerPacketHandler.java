/*
 * Moves the item in one of the player's equipment slots into a container item at a cell of a
 * target grid, on the server. The target grid is a world container, a corpse zone, or a zone found
 * from the character and stash attachments. Once the container, content filter and free spot all
 * pass, the slot is emptied and the item is placed in the nested inventory. That inventory is then
 * saved into the container stack and the host is persisted. After that the world grid or the
 * stash, the changed slot and the tracker view are all synced.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.corpse.CorpseHostResolver;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipItemIntoContainerPacketHandler {

    public static void handle(MoveEquipItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // The stash is read up front because a stash sync is sent on every successful move,
            // whatever the target zone.
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();

            boolean intoWorldContainer = "CONTAINER".equals(packet.targetZone());
            ContainerHandle targetCrate = null;
            ContainerHostResolver.Host targetHost = null;
            GridInventory targetTopInventory;
            if (intoWorldContainer) {
                targetCrate = ContainerResolver.resolve(player, packet.targetContainerPos());
                if (targetCrate == null) return;
                targetTopInventory = targetCrate.getInventory();
            } else {
                // Corpse zones are found by entity id. Other zones use the attachments already
                // loaded.
                targetHost = CorpseHostResolver.isCorpseZone(packet.targetZone())
                        ? CorpseHostResolver.resolve(player, packet.targetZone(), packet.targetCorpseEntityId())
                        : ContainerHostResolver.resolve(player, character, stashData, packet.targetZone());
                if (targetHost == null) return;
                targetTopInventory = targetHost.inventory();
            }

            // validate target container item
            PlacedItem containerItem = targetTopInventory.getItemAt(packet.containerX(), packet.containerY());
            if (containerItem == null) return;
            ItemStack containerStack = containerItem.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;

            EquipmentSlotData source = character.getSlot(packet.sourceSlot());
            // An empty or missing slot ends the request before anything is changed.
            if (source == null || source.isEmpty()) return;

            PlacedItem item = source.getItem();

            GridInventory containerInventory = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (containerInventory == null) return;

            // A stash container item can refuse the equipped stack through its own filter.
            if (containerStack.getItem() instanceof StashContainerItem sc && !sc.isAllowedItem(item.getItem().getStack())) return;
            List<SlotLayout> layout = GroundContainerUtil.getLayout(containerStack);
            int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInventory, layout, item.getItem());
            if (spot == null) return;

            // The slot is cleared only after a spot is found, so a full container leaves the
            // equipment as it was.
            source.setItem(null);
            item.setGridPosition(spot[0], spot[1]);
            containerInventory.placeItem(item);

            // This writes the nested inventory back into the container stack so the new contents
            // stay on the stack.
            GroundContainerUtil.saveInventory(containerStack, containerInventory, player.registryAccess());

            // World crates are flagged changed and their grid is re-sent. Other hosts persist
            // through their own save callback.
            if (intoWorldContainer) {
                targetCrate.setChanged();
                CompoundTag gridNBT = targetTopInventory.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(packet.targetContainerPos(), gridNBT,
                                targetCrate.typeName(), targetCrate.gridWidth(), targetCrate.gridHeight(), targetCrate.layout()));
            } else {
                targetHost.save().run();
            }

            // Sending the stash here covers a container item that sits in the stash, where the
            // host save writes nothing back.
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stash.saveNBT(player.registryAccess())));

            // The owner gets the single changed slot, then players tracking them get the updated
            // character so the removed equipment shows.
            CharacterSyncUtil.syncSlot(player, character, packet.sourceSlot());
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }

}
