/*
 * Runs a rig-to-container move on the server thread. It requires an equipped RigItem, resolves the
 * grid that holds the target container, takes the item from the rig grid and auto-places it in the
 * container's own grid, then saves and resyncs what changed. The target zone may be "RIG" itself,
 * in which case the source and target grids are one shared object. All rejecting checks finish
 * before anything is removed, so a failed request leaves every inventory as it was. The client
 * then receives the rig slot (unless the rig was the target), the target grid and the stash, and
 * hears a drop sound.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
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

public class MoveRigItemIntoContainerPacketHandler {

    public static void handle(MoveRigItemIntoContainerPacket packet, IPayloadContext context) {
        // Deferred to the server thread because equipment, rig and stash state are changed here.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();

            // The rig slot must hold a RigItem stack. Otherwise there is no source grid and the
            // request ends.
            EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return;
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rig)) return;

            // "CONTAINER" means the block at targetContainerPos. Every other zone is looked up as
            // a corpse or container host and must not be null.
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

            // A container inside the rig itself shares the host's inventory instance
            GridInventory rigInventory = "RIG".equals(packet.targetZone())
                    ? targetHost.inventory()
                    : RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            PlacedItem item = rigInventory.getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            // When the rig is the target, this comparison keeps the moving item from being
            // selected as its own container.
            PlacedItem containerItem = targetTopInventory.getItemAt(packet.containerX(), packet.containerY());
            if (containerItem == null || containerItem == item) return;

            ItemStack containerStack = containerItem.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;
            // Stash containers accept only their allowed items.
            if (containerStack.getItem() instanceof StashContainerItem sc && !sc.isAllowedItem(item.getItem().getStack())) return;

            // The container's contents are a separate grid, and they return to containerStack only
            // through saveInventory below.
            GridInventory containerInventory = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (containerInventory == null) return;

            List<SlotLayout> layout = GroundContainerUtil.getLayout(containerStack);
            // Returns {x, y} for a free place that matches the container's slot layout, or null if
            // none exists. At that point nothing has been changed yet.
            int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInventory, layout, item.getItem());
            if (spot == null) return;

            rigInventory.removeItem(item);
            item.setGridPosition(spot[0], spot[1]);
            containerInventory.placeItem(item);

            // If the rig is the target, its grid is the host's shared instance and is persisted
            // only by the host's save callback. Otherwise it is written into the rig stack and the
            // TACTICAL_RIG slot is resynced.
            if (!"RIG".equals(packet.targetZone())) {
                RigUtils.saveInventory(rigStack, rigInventory, player.registryAccess());
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            }
            // Must run before the top grid is serialized, so the snapshot sent to the client
            // includes the container's new contents.
            GroundContainerUtil.saveInventory(containerStack, containerInventory, player.registryAccess());

            // A world crate is marked changed and its full grid is resent. Other zones persist
            // through the host's save callback.
            if (intoWorldContainer) {
                targetCrate.setChanged();
                CompoundTag gridNBT = targetTopInventory.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(packet.targetContainerPos(), gridNBT, targetCrate.typeName(), targetCrate.gridWidth(), targetCrate.gridHeight(), targetCrate.layout()));
            } else {
                targetHost.save().run();
            }

            // The stash is resent after each successful move, whichever zone was targeted.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
