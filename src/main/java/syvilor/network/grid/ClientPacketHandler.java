/*
 * Applies server-sent stash and character sync payloads to the client-side copies held in
 * ClientPlayerData. Each handler uses context.enqueueWork so the update runs later on the client
 * main thread. Most handlers first return when no client level is loaded, because decoding item
 * NBT needs that level's registry access. The stash arrives either as a full NBT snapshot or as a
 * delta that edits the local grid in place. Character data can be replaced whole or per piece: one
 * equipment slot, the pocket inventory or the active weapon index.
 */
package syvilor.network.grid;

import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.network.character.SyncActiveWeaponSlotPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.character.SyncPocketInventoryPacket;
import syvilor.network.character.SyncWeaponSlotPacket;
import syvilor.network.stash.SyncStashDeltaPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ClientPacketHandler {

    public static void handleSyncStash(SyncStashPacket packet, IPayloadContext context) {
        // The tag is read inside the queued task, so its shape is checked at the moment it is
        // applied.
        context.enqueueWork(() -> {
            CompoundTag tag = packet.stashTag();
            // Full stash data carries a "stash" key; otherwise the tag is the bare grid
            if (tag.contains("stash")) {
                ClientPlayerData.getStash().load(tag, Minecraft.getInstance().level.registryAccess());
            } else {
                ClientPlayerData.getStash().getStash().loadNBT(tag, Minecraft.getInstance().level.registryAccess());
            }
        });
    }

    /** Apply a structured stash delta — mutate the local inventory in place
     *  instead of loading NBT. */
    public static void handleSyncStashDelta(SyncStashDeltaPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().level == null) return;
            // The delta is applied to the grid ClientPlayerData already holds, so it needs an
            // earlier full stash sync to build on.
            StashData stashData = ClientPlayerData.getStash();
            // Grow tracked height if server reports a larger height.
            if (packet.stashHeight() > stashData.getStash().getHeight()) {
                stashData.setStashHeight(packet.stashHeight());
            }
            // This runs after the height check, so the grid already has the reported height when
            // the removals and upserts are applied.
            stashData.getStash().applyDelta(
                    packet.removedPositions(),
                    packet.upsertItems(),
                    Minecraft.getInstance().level.registryAccess());
        });
    }

    public static void handleSyncCharater(SyncCharacterPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().level == null) return;
            ClientPlayerData.getCharacter().load(packet.data(), Minecraft.getInstance().level.registryAccess());
        });
    }

    public static void handleSyncWeaponSlot(SyncWeaponSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().level == null) return;
            // The slot is looked up by the packet's slot value, and a null result drops the update
            // without error.
            EquipmentSlotData slotData = ClientPlayerData.getCharacter().getSlot(packet.slot());
            if (slotData == null) return;
            slotData.load(packet.data(), Minecraft.getInstance().level.registryAccess());
        });
    }

    public static void handleSyncPocketInventory(SyncPocketInventoryPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().level == null) return;
            ClientPlayerData.getCharacter().getPocketInventory().loadNBT(packet.data(), Minecraft.getInstance().level.registryAccess());
        });
    }

    public static void handleSyncActiveWeaponSlot(SyncActiveWeaponSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // There is no level check here because only a slot index is stored and nothing is
            // decoded through registries.
            ClientPlayerData.getCharacter().setActiveWeaponSlot(packet.slot());
        });
    }
}
