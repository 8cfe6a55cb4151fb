/*
 * Handles the request on the server by cycling the firing mode of the FirearmItem in the
 * character's active weapon slot and then calling CharacterSyncUtil.syncSlot for that slot. The
 * work runs on the main thread. It returns without effect if the sender is not a ServerPlayer, the
 * slot is null or empty, no item is placed, the item is not a firearm, or the gun is reloading.
 */
package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class CycleFireModePacketHandler {

    public static void handle(CycleFireModePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // The pattern match both rejects non-server players and binds player for the
            // attachment lookup and sync below.
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
            EquipmentSlotData slot = character.getSlot(activeSlot);

            if (slot == null || slot.isEmpty()) return;

            PlacedItem placed = slot.getItem();
            if (placed == null) return;

            ItemStack weaponStack = placed.getItem().getStack();
            Item item = weaponStack.getItem();

            if (item instanceof FirearmItem gun) {
                // Cycling is refused mid-reload, and the sync is skipped as well, so nothing
                // changes for that request.
                if (gun.isReloading(weaponStack)) return;

                gun.cycleFiringMode(weaponStack);
                // The sync runs only after a successful cycle, passing the same slot that was
                // read, so the modified stack is what gets sent.
                CharacterSyncUtil.syncSlot(player, character, activeSlot);
            }
        });
    }
}
