/*
 * Moves an item from a revealed cell of a world container into a container item lying in a target
 * grid, on the server. The target grid can be another world container, the same one, a corpse
 * zone, or a zone found from the player's character and stash attachments. The handler looks up
 * the source and the target, then checks the item, the container item, any content filter and free
 * room. Only after all checks pass does it move the item. It then writes the nested inventory back
 * into the container stack, saves the host, and re-sends the affected grids to the player.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.SearchManager;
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

public class MoveContainerItemIntoContainerPacketHandler {

    public static void handle(MoveContainerItemIntoContainerPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the server thread. Every early return happens before the
        // removal further down, so a rejected request changes nothing.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            ContainerHandle sourceCrate = ContainerResolver.resolve(player, packet.sourceContainerPos());
            if (sourceCrate == null) return;
            // Unsearched cells can't be moved, because reveal state is looked up by container
            // position and source cell.
            if (!SearchManager.isRevealed(packet.sourceContainerPos(), packet.srcX(), packet.srcY())) return;

            boolean intoWorldContainer = "CONTAINER".equals(packet.targetZone());
            // When both positions match, the source handle is reused below, so removal and
            // placement act on one crate and it is refreshed only once.
            boolean sameContainer = intoWorldContainer
                    && packet.sourceContainerPos().equals(packet.targetContainerPos());
            ContainerHandle targetCrate = null;
            ContainerHostResolver.Host targetHost = null;
            GridInventory targetTopInventory;
            if (intoWorldContainer) {
                targetCrate = sameContainer
                        ? sourceCrate
                        : ContainerResolver.resolve(player, packet.targetContainerPos());
                if (targetCrate == null) return;
                targetTopInventory = targetCrate.getInventory();
            } else {
                // Corpse zones are found by entity id. Every other zone name goes to
                // ContainerHostResolver with the character and stash attachments.
                targetHost = CorpseHostResolver.isCorpseZone(packet.targetZone())
                        ? CorpseHostResolver.resolve(player, packet.targetZone(), packet.targetCorpseEntityId())
                        : ContainerHostResolver.resolve(player,
                        player.getData(ModAttachments.CHARACTER.get()),
                        player.getData(ModAttachments.STASH.get()),
                        packet.targetZone());
                if (targetHost == null) return;
                targetTopInventory = targetHost.inventory();
            }

            GridInventory sourceInventory = sourceCrate.getInventory();
            PlacedItem item = sourceInventory.getItemAt(packet.srcX(), packet.srcY());
            if (item == null) return;

            PlacedItem containerItem = targetTopInventory.getItemAt(packet.containerX(), packet.containerY());
            // The identity check stops a container item from being dropped into itself when the
            // target cell lies in the source crate.
            if (containerItem == null || containerItem == item) return;

            ItemStack containerStack = containerItem.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;

            GridInventory containerInventory = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (containerInventory == null) return;

            // A stash container item can refuse the moved stack through its own filter.
            if (containerStack.getItem() instanceof StashContainerItem sc && !sc.isAllowedItem(item.getItem().getStack())) return;

            List<SlotLayout> layout = GroundContainerUtil.getLayout(containerStack);
            // spot holds the {x, y} cell chosen in the nested inventory, found with the
            // container's slot layout. Null means there is no room.
            int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInventory, layout, item.getItem());
            if (spot == null) return;

            sourceInventory.removeItem(item);
            item.setGridPosition(spot[0], spot[1]);
            containerInventory.placeItem(item);

            // This writes the nested inventory back into the container stack's data, so the
            // placement is stored on the stack itself.
            GroundContainerUtil.saveInventory(containerStack, containerInventory, player.registryAccess());

            // targetHost is always set on this branch, because non-world targets return early when
            // it can't be resolved.
            if (!intoWorldContainer)
                targetHost.save().run();
            // The stash host writes nothing back, so the stash is sent here, as the other moves do.
            if ("STASH".equals(packet.targetZone())) {
                StashData stashData = player.getData(ModAttachments.STASH.get());
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            }
            sourceCrate.setChanged();
            // The target is flagged only when it is a different crate, since the source was
            // flagged just above.
            if (!sameContainer && intoWorldContainer)
                targetCrate.setChanged();

            // The source grid is always re-sent with its type, size and layout, so the client's
            // open view shows the removal.
            CompoundTag sourceGridNBT = sourceInventory.saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player,
                    new OpenLootContainerPayload(packet.sourceContainerPos(), sourceGridNBT,
                            sourceCrate.typeName(), sourceCrate.gridWidth(), sourceCrate.gridHeight(), sourceCrate.layout()));

            // A distinct target crate needs its own refresh so the container item's new contents
            // reach the client.
            if (intoWorldContainer && !sameContainer) {
                CompoundTag targetGridNBT = targetTopInventory.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(packet.targetContainerPos(), targetGridNBT,
                                targetCrate.typeName(), targetCrate.gridWidth(), targetCrate.gridHeight(), targetCrate.layout()));
            }

            // The drop sound is keyed to the moved stack.
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
