/*
 * Applies a client's request to change the active weapon slot, on the server thread. handle checks
 * the request with canActivateWeaponSlot. If the request is refused, it resends the slot the
 * server still holds so the client drops its local guess. If it is accepted, it cancels any
 * search, stores the new slot on the player's character attachment, confirms it to the sender and
 * pushes the character data to players tracking them.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncActiveWeaponSlotPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SetActiveWeaponSlotPacketHandler {

    public static void handle(SetActiveWeaponSlotPacket packet, IPayloadContext context) {
        // enqueueWork defers the body to the main thread, where player attachments are read and
        // changed.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // A non-server player, such as one from a client-side context, is ignored without a
            // reply.
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            EquipmentSlotType requestedSlot = packet.slot();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            if (!canActivateWeaponSlot(character, requestedSlot)) {
                // Reject: resync the client with the current active slot
                PacketDistributor.sendToPlayer(player,
                        new SyncActiveWeaponSlotPacket(character.getActiveWeaponSlot()));
                return;
            }

            // The search is cancelled before the slot changes, and the reason text is passed
            // along.
            SearchManager.cancelSearchForPlayer(player, "switched weapon");
            character.setActiveWeaponSlot(requestedSlot);

            PacketDistributor.sendToPlayer(player,
                    new SyncActiveWeaponSlotPacket(requestedSlot));

            // The sender was already told above; this broadcast lets other players see the change.
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    private static boolean canActivateWeaponSlot(CharacterData character,
                                                EquipmentSlotType slot) {
        // Only WEAPON-category slots qualify, and a null character or slot is refused rather than
        // thrown on.
        if (character == null || slot == null || slot.getCategory() != EquipmentSlotType.Category.WEAPON) {
            return false;
        }

        EquipmentSlotData slotData = character.getSlot(slot);
        if (slotData == null || slotData.isEmpty()) {
            return false;
        }

        PlacedItem placed = slotData.getItem();
        if (placed == null) {
            return false;
        }

        // A firearm is accepted in any weapon slot, but a SixKh5BayonetItem only when the slot is
        // SCABBARD. For example, a bayonet in another weapon slot returns false.
        ItemStack stack = placed.getItem().getStack();
        return stack.getItem() instanceof FirearmItem
                || (slot == EquipmentSlotType.SCABBARD
                && stack.getItem() instanceof SixKh5BayonetItem);
    }
}
