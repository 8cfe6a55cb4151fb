/*
 * Runs a pocket-to-container move on the server thread. It resolves the target grid, checks that
 * the clicked cell holds a container item, opens that item's own grid, auto-places the pocket item
 * there and writes the changes back. A zone of "CONTAINER" means a block in the world, corpse
 * zones go through CorpseHostResolver, and any other zone goes through ContainerHostResolver.
 * Every check that can reject the request runs before the pocket item is removed, so a refused
 * move changes no inventory. After a move the client is sent the refreshed grid, stash and
 * pockets, and a drop sound plays.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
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

public class MovePocketItemIntoContainerPacketHandler {

    public static void handle(MovePocketItemIntoContainerPacket packet, IPayloadContext context) {
        // Deferred to the main server thread because the player's attachment data and inventories
        // are changed here.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();
            // Only the exact string "CONTAINER" selects the block at targetContainerPos. Any other
            // zone must resolve to a non-null host, or the request ends.
            boolean intoWorldContainer = "CONTAINER".equals(packet.targetZone());
            ContainerHandle targetCrate = null;
            ContainerHostResolver.Host targetHost = null;
            GridInventory targetTopInventory;
            if (intoWorldContainer) {
                targetCrate = ContainerResolver.resolve(player, packet.targetContainerPos());
                if (targetCrate == null) return;
                targetTopInventory = targetCrate.getInventory();
            } else {
                targetHost = CorpseHostResolver.isCorpseZone(packet.targetZone())
                        ? CorpseHostResolver.resolve(player, packet.targetZone(), packet.targetCorpseEntityId())
                        : ContainerHostResolver.resolve(player, character, stashData, packet.targetZone());
                if (targetHost == null) return;
                targetTopInventory = targetHost.inventory();
            }

            // The clicked cell must hold a container item. An empty cell or an item that is not a
            // container ends the request without a reply.
            PlacedItem containerItem = targetTopInventory.getItemAt(packet.containerX(), packet.containerY());
            if (containerItem == null) return;

            ItemStack containerStack = containerItem.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;

            PocketInventory pocketInventory = character.getPocketInventory();
            PlacedItem item = pocketInventory.getItem(packet.pocketSlot());
            if (item == null) return;

            // The container's contents come back as their own grid, and changes to it reach the
            // container stack only through saveInventory below.
            GridInventory containerInventory = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (containerInventory == null) return;
            // Stash containers only accept their permitted item kinds
            if (containerStack.getItem() instanceof StashContainerItem stashContainer && !stashContainer.isAllowedItem(item.getItem().getStack())) return;

            List<SlotLayout> layout = GroundContainerUtil.getLayout(containerStack);
            // Returns {x, y} for a free place that follows the container's slot layout, or null
            // when the item fits nowhere.
            int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInventory, layout, item.getItem());
            if (spot == null) return;

            // The item is removed only once a spot is known, so a full container leaves the pocket
            // as it was.
            pocketInventory.removeItem(packet.pocketSlot());
            item.setGridPosition(spot[0], spot[1]);
            containerInventory.placeItem(item);

            // This must happen before the top grid is serialized below, because the container
            // stack sits in that grid and the snapshot sent to the client should carry its new
            // contents.
            GroundContainerUtil.saveInventory(containerStack, containerInventory, player.registryAccess());

            // A world crate is marked changed and its whole top grid is sent again through
            // OpenLootContainerPayload. Host zones are persisted through the host's own save
            // callback.
            if (intoWorldContainer) {
                targetCrate.setChanged();
                CompoundTag gridNBT = targetTopInventory.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(packet.targetContainerPos(), gridNBT, targetCrate.typeName(), targetCrate.gridWidth(), targetCrate.gridHeight(), targetCrate.layout()));
            } else {
                targetHost.save().run();
            }

            // The stash and pockets are resynced after every successful move, whichever zone was
            // the target.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
