/*
 * Handles QuickMoveFromContainerPacket on the server thread by locating a host grid, the container
 * item at (hostX, hostY) in it, and the item at (itemX, itemY) in that container's nested grid.
 * The host is either a world crate found by block position, limited to revealed cells, or one of
 * the player's grids from ContainerHostResolver. In both cases the Runnable saveHost captures how
 * to persist that host. The destination is filled first, and the item leaves the nested grid only
 * once placement succeeded, so a failed placement changes nothing. Afterwards the affected grids
 * are resynced, looting experience is awarded and a pickup sound plays.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.network.stash.SyncStashPacket;
import syvilor.reputation.LootingExperience;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuickMoveFromContainerPacketHandler {

    public static void handle(QuickMoveFromContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // The host: a lootable crate in the world, or a grid of the player's.
            GridInventory hostInventory;
            Runnable saveHost;
            // Only the exact string CONTAINER selects a world crate. Every other zone string goes
            // to ContainerHostResolver, and a null host aborts the move.
            if ("CONTAINER".equals(packet.hostZone())) {
                ContainerHandle crate = ContainerResolver.resolve(player, packet.containerPos());
                if (crate == null) return;
                // Only cells of the crate that have been revealed can be taken from.
                if (!SearchManager.isRevealed(packet.containerPos(), packet.hostX(), packet.hostY())) return;
                hostInventory = crate.getInventory();
                // For a crate, saving marks it changed and resends the full crate grid with its
                // type, size and layout. This way the client receives the crate's current
                // contents, including the container's updated stack.
                saveHost = () -> {
                    crate.setChanged();
                    CompoundTag gridNBT = hostInventory.saveNBT(player.registryAccess());
                    PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                            packet.containerPos(), gridNBT, crate.typeName(),
                            crate.gridWidth(), crate.gridHeight(), crate.layout()));
                };
            } else {
                ContainerHostResolver.Host host = ContainerHostResolver.resolve(
                        player, character, stashData, packet.hostZone());
                if (host == null) return;
                hostInventory = host.inventory();
                saveHost = host.save();
            }

            PlacedItem containerPlaced = hostInventory.getItemAt(packet.hostX(), packet.hostY());
            if (containerPlaced == null) return;
            ItemStack containerStack = containerPlaced.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;
            GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (nested == null) return;

            PlacedItem itemPlaced = nested.getItemAt(packet.itemX(), packet.itemY());
            if (itemPlaced == null) return;

            // Only a container sitting in the STASH zone sends the item to the stash. A container
            // in any other grid, a crate included, sends the item onto the player through
            // PlayerZonePlacer.
            boolean movedToStash = "STASH".equals(packet.hostZone());
            if (movedToStash) {
                // addItem picks its own free spot, since the packet carries no destination cell. A
                // false result aborts before the nested grid is touched.
                if (!stashData.getStash().addItem(itemPlaced.getItem())) return;
            } else {
                if (!PlayerZonePlacer.tryPlaceAnywhere(character, itemPlaced.getItem(), player)) return;
            }

            // The item is removed only after it has been placed, so it exists in exactly one grid.
            // The nested grid is then written into the container stack before saveHost runs, so
            // the host stores the updated stack.
            nested.removeItem(itemPlaced);
            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            saveHost.run();

            if (movedToStash) {
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            } else {
                // When the item went onto the player, the rig, backpack and pouch slots plus the
                // pockets are synced to the player, and the character is then broadcast to players
                // tracking them.
                CharacterSyncUtil.syncSlots(player, character,
                        EquipmentSlotType.TACTICAL_RIG,
                        EquipmentSlotType.BACKPACK,
                        EquipmentSlotType.POUCH);
                CharacterSyncUtil.syncPockets(player, character);
                CharacterSyncUtil.broadcastToTrackers(player, character);
            }
            // Experience is awarded from the item's stack and grid footprint whichever host the
            // item came from, the stash included.
            LootingExperience.awardLootItemOnce(player,
                    itemPlaced.getItem().getStack(),
                    itemPlaced.getItem().getWidth(),
                    itemPlaced.getItem().getHeight());
            ItemActionSounds.pickup(player, itemPlaced.getItem().getStack());
        });
    }
}
