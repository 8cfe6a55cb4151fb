/*
 * Applies remote equipment data on the client: the entity id is resolved to a player, and the tag
 * is loaded into the cached CharacterData keyed by that player's UUID.
 */
package syvilor.network.character;

import syvilor.character.CharacterData;
import syvilor.character.data.RemoteCharacterCache;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncRemoteEquipmentPacketHandler {
    
    public static void handle(SyncRemoteEquipmentPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a level the id cannot be resolved, so the update is dropped.
            if (mc.level == null) return;
            
            Entity entity = mc.level.getEntity(packet.entityId());
            // Unknown ids and non-player entities are ignored.
            if (entity instanceof Player player) {
                // Usa RemoteCharacterCache para mapear UUID → CharacterData
                CharacterData character = RemoteCharacterCache.getOrCreate(player.getUUID());
                character.load(packet.data(), mc.level.registryAccess());
            }
        });
    }
}
