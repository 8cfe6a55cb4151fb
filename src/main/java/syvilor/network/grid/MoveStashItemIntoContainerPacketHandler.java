/*
 * Handles MoveStashItemIntoContainerPacket on the server thread: it resolves the target container
 * and the stash item from server-side grids, and any failed check returns before anything is
 * changed. The move itself runs in a fixed order. The item is removed from the stash, placed in
 * the container's nested grid, the nested grid is written back into the container's stack, and
 * then the host grid that holds the container is saved. Only the stash grid is sent back to the
 * client afterwards.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveStashItemIntoContainerPacketHandler {

    public static void handle(MoveStashItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // Moves are refused while the player is in a raid dimension. Like every later early
            // return, this sends no reply and leaves all grids untouched.
            if (RaidGameplayEvents.isRaidDimension(player.level())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();

            // The container: resolved in the zone the client named, and it must hold a
            // real nested inventory.
            ContainerHostResolver.Host targetHost = ContainerHostResolver.resolve(
                    player, character, stashData, packet.targetZone());
            if (targetHost == null) return;
            PlacedItem containerItem = targetHost.inventory().getItemAt(packet.containerX(), packet.containerY());
            if (containerItem == null) return;
            ItemStack containerStack = containerItem.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;

            // The item: resolved from the server-side ground stash at that position,
            // and it must not be the container itself.
            PlacedItem item = stash.getItemAt(packet.itemX(), packet.itemY());
            // The identity comparison matters when the target zone resolves to the stash itself.
            // There the item and the container can be the same placed object, and a container must
            // never be moved into itself.
            if (item == null || item == containerItem) return;

            // Containers with an item whitelist reject anything they don't allow.
            if (containerStack.getItem() instanceof StashContainerItem sc
                    && !sc.isAllowedItem(item.getItem().getStack())) {
                return;
            }

            // First spot in the container that fits the item, honouring the container's slot layout.
            GridInventory containerInventory = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (containerInventory == null) return;

            List<SlotLayout> layout = GroundContainerUtil.getLayout(containerStack);
            // The result is a two-element array read as x then y, or null when no cell in the
            // nested grid fits the item under the layout.
            int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInventory, layout, item.getItem());
            if (spot == null) return;

            // The item is removed while it still holds its stash coordinates. setGridPosition then
            // rewrites it to the container spot, and the same PlacedItem object goes into the
            // nested grid.
            stash.removeItem(item);
            item.setGridPosition(spot[0], spot[1]);
            containerInventory.placeItem(item);
            // Writing the nested grid into the container's stack comes before the host's save, so
            // the host stores the stack with the new item in it.
            GroundContainerUtil.saveInventory(containerStack, containerInventory, player.registryAccess());
            targetHost.save().run();

            // The stash is sent whole as NBT so the client sees the item gone from the ground
            // stash.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
