/*
 * Opens a container item stored in the player's stash for viewing, with no search step. On the
 * server thread it returns without reply when the raid guard blocks the player, when the stash
 * cell is empty or when the item there is not a StashContainerItem. Otherwise it sends the item's
 * grid, keyed by a stash-coordinate reference.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.tool.StashContainerItem;
import syvilor.network.stash.RaidStashGuard;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class OpenStashItemContainerPacketHandler {

    public static void handle(OpenStashItemContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            if (RaidStashGuard.blocks(player)) return; // in-raid stash container open is server-blocked
            StashData stashData = player.getData(ModAttachments.STASH.get());

            PlacedItem placed = stashData.getStash().getItemAt(packet.stashX(), packet.stashY());
            if (placed == null) return;

            ItemStack stack = placed.getItem().getStack();
            if (!(stack.getItem() instanceof StashContainerItem sc)) return;

            // The inventory is loaded from the stack and then serialised with saveNBT, so the
            // client receives the same grid NBT form that the other handlers send.
            GridInventory inventory = sc.loadInventory(stack, player.registryAccess());
            CompoundTag gridNBT = inventory.saveNBT(player.registryAccess());

            // The item's hover name becomes the grid title, and no slot layout is sent.
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    StashItemContainerRef.of(packet.stashX(), packet.stashY()),
                    gridNBT,
                    stack.getHoverName().getString(),
                    sc.getGridWidth(),
                    sc.getGridHeight(),
                    List.of()
            ));
        });
    }
}
