/*
 * Handles DropCorpseItemPacket on the server. It takes the item out of the corpse snapshot and
 * drops it at the player, but only after checks on reach, on whether the cell is revealed, and on
 * any sealed equipped container. Afterwards it updates the looted flag and resyncs the snapshot.
 */
package syvilor.network.corpse;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.lootcontainer.PlayerZoneExtractor;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-authoritative drop of a revealed corpse-loot cell: extracts the
 * item from the snapshot and spawns it at the player.
 */
public class DropCorpseItemPacketHandler {

    private static final double MAX_REACH = 2.0;

    public static void handle(DropCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;
            // The reach limit is 2.0 blocks, the same as in the other corpse handlers.
            if (corpse.distanceTo(player) > MAX_REACH) return;

            // Sealed-content guard: the item must be revealed.
            if (!CorpseSearchManager.isRevealed(packet.entityId(),
                    packet.srcZone(), packet.srcX(), packet.srcY())) {
                return;
            }
            
            // Sealed-container guard: cannot extract anything from a container that still has unrevealed items inside it.
            if ("EQUIP".equals(packet.srcZone())) {
                // For EQUIP, srcX is an EquipmentSlotType ordinal. It is bounds-checked before it
                // is used to index the enum.
                EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
                if (packet.srcX() < 0 || packet.srcX() >= slotTypes.length) return;
                EquipmentSlotType sourceType = slotTypes[packet.srcX()];
                // An equipped container that still has unrevealed items inside it cannot be
                // removed, even if its own slot is revealed.
                if (CorpseSearchManager.hasUnrevealedContentsInEquippedContainer(packet.entityId(), sourceType)) {
                    return;
                }
            }

            CharacterData corpseData = corpse.getSnapshot();
            // The item is taken out of the corpse snapshot. An empty result means there was
            // nothing there to take, and then nothing is dropped or synced.
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(corpseData, player,
                    packet.srcZone(), packet.srcX(), packet.srcY());
            if (stack.isEmpty()) return;

            player.drop(stack, false);
            // The looted check runs after the removal, so taking the last item marks the corpse as
            // looted.
            CorpseSyncUtil.markLootedIfEmpty(corpse, player.registryAccess());
            CorpseSearchManager.sendResync(player, corpse,
                    corpseData.saveNBT(player.registryAccess()));
        });
    }
}
