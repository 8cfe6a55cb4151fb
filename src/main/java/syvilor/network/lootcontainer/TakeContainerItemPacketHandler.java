/*
 * Moves an item out of a container into the player's gear on the server thread. The requested cell
 * must be revealed by the search system and hold an item. A copy of that item is offered first for
 * merging into a stack in the target zone, then for placement at the requested zone cell, then
 * anywhere the player has room. The container entry is removed or trimmed only after the player
 * side succeeds. The grid is then saved and resent, character slots are synced, looting experience
 * is awarded, and a pickup sound and scav look alert go out.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSoundConfig;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.pickup.PickupFailedPacket;
import syvilor.reputation.LootingExperience;
import syvilor.skill.SkillEffects;
import syvilor.sounds.PositionalAudio;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TakeContainerItemPacketHandler {
    /**
     * Base radius for the scav alert, multiplied by the player's covert equipment noise
     * multiplier. A multiplier of 0.5 gives 4.
     */
    private static final double RUMMAGE_ALERT_RADIUS = 8;

    public static void handle(TakeContainerItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            ContainerHandle handle = ContainerResolver.resolve(player, packet.containerPos());
            if (handle == null) return;

            // Cells not yet revealed by searching are refused without any reply.
            if (!SearchManager.isRevealed(packet.containerPos(), packet.gridX(), packet.gridY())) return;

            PlacedItem placed = handle.getInventory().getItemAt(packet.gridX(), packet.gridY());
            if (placed == null) return;

            // Works on a copy, so the container stack stays untouched until the player side has
            // accepted the item. Size and rotation are carried over so the copy has the same
            // footprint.
            ItemStack stackCopy = placed.getItem().getStack().copy();
            int w = placed.getItem().getWidth();
            int h = placed.getItem().getHeight();
            GridItem gridItem = new GridItem(stackCopy, w, h);
            if (placed.getItem().isRotated()) {
                gridItem.rotate();
            }

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            boolean placedSuccessfully;

            // After a merge, gridItem's stack holds the remainder, which the checks below read.
            boolean merged = PlayerZonePlacer.tryMergeInPlayerZone(
                    character, gridItem, packet.targetZone(), packet.targetX(), packet.targetY(), player);
            if (merged) {
                ItemStack source = gridItem.getStack();
                boolean fullyConsumed = source.isEmpty()
                        || (source.is(ModItems.RUB.get())
                            && source.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0);

                // A full merge removes the container entry. A partial merge trims the container
                // stack to what is left over: the currency amount component, and the item count.
                if (fullyConsumed) {
                    handle.getInventory().removeItem(placed);
                } else {
                    PlayerZonePlacer.keepLeftover(source, placed.getItem().getStack());
                }
                handle.setChanged();

                CompoundTag updatedGrid = handle.getInventory().saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(packet.containerPos(), updatedGrid,
                                handle.typeName(), handle.gridWidth(), handle.gridHeight(), handle.layout()));

                // The merge path resyncs only the target zone. The placement path below syncs
                // every zone, because tryPlaceAnywhere may have used a different one.
                syncZone(player, character, packet.targetZone());
                CharacterSyncUtil.broadcastToTrackers(player, character);
                LootingExperience.awardLootItemOnce(player, stackCopy,
                        placed.getItem().getWidth(), placed.getItem().getHeight());
                playPickupSound(player, stackCopy);
                alertRummaging(player);
                return;
            }

            // An unknown zone name yields false and falls through to tryPlaceAnywhere.
            placedSuccessfully = switch (packet.targetZone()) {
                case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(
                        character, gridItem, player, packet.targetX(), packet.targetY());
                case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(
                        character, gridItem, player, packet.targetX(), packet.targetY());
                case "POUCH" -> PlayerZonePlacer.tryPlaceInPouchAt(
                        character, gridItem, player, packet.targetX(), packet.targetY());
                case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(
                        character, gridItem, packet.targetX());
                default -> false;
            };

            if (!placedSuccessfully) {
                placedSuccessfully = PlayerZonePlacer.tryPlaceAnywhere(character, gridItem, player);
            }

            if (!placedSuccessfully) {
                // When there is no room anywhere, the client gets a PickupFailedPacket and the
                // container is left unchanged.
                PacketDistributor.sendToPlayer(player, new PickupFailedPacket());
                return;
            }

            // The container entry is removed only after the player side accepted the copy, so no
            // earlier failure can lose the item.
            handle.getInventory().removeItem(placed);
            handle.setChanged();

            CompoundTag updatedGrid = handle.getInventory().saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player,
                    new OpenLootContainerPayload(packet.containerPos(), updatedGrid,
                            handle.typeName(), handle.gridWidth(), handle.gridHeight(), handle.layout()));

            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK,
                    EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            LootingExperience.awardLootItemOnce(player, stackCopy,
                    placed.getItem().getWidth(), placed.getItem().getHeight());
            playPickupSound(player, stackCopy);
            alertRummaging(player);
        });
    }

    /**
     * Plays a pickup sound at the player's position with a pitch from 0.8 up to just under 1.0.
     * Scavs within the scaled radius are alerted to look; nothing happens if the level is not a
     * ServerLevel.
     */
    private static void alertRummaging(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        PositionalAudio.playPositional(serverLevel, player.position(), SoundEvents.ITEM_PICKUP,
                SoundSource.PLAYERS, player, 0.5f, 0.8f + player.getRandom().nextFloat() * 0.2f, 12);
        ScavSoundAlerts.lookOnly(serverLevel, player.position(), RUMMAGE_ALERT_RADIUS * SkillEffects.covertEquipmentNoiseMultiplier(player));
    }

    /**
     * Sends the player the finish sound chosen for the stack, with volume 0.8 and pitch 1.1.
     */
    private static void playPickupSound(ServerPlayer player, ItemStack stack) {
        PositionalAudio.sendSound(player, player.position(),
                SearchSoundConfig.finishSoundFor(stack), SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    private static void syncZone(ServerPlayer player, CharacterData character, String zone) {
        // Zone names not listed here, such as EQUIP, sync nothing.
        switch (zone) {
            case "RIG" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            case "BACKPACK" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            case "POUCH" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            case "POCKET" -> CharacterSyncUtil.syncPockets(player, character);
        }
    }
}
