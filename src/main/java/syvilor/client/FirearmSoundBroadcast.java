/*
 * Plays a firearm sound on the holder locally, then sends its registry key, volume and pitch to
 * the server. Sounds without a registry key are only heard locally.
 */
package syvilor.client;

import syvilor.network.firearm.PlayFirearmSoundPacket;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Plays a firearm sound locally and sends it to the server as a PlayFirearmSoundPacket.
 */
public final class FirearmSoundBroadcast {

    private FirearmSoundBroadcast() {}

    public static void play(Entity holder, SoundEvent sound, float volume, float pitch) {
        holder.playSound(sound, volume, pitch);

        ResourceLocation key = BuiltInRegistries.SOUND_EVENT.getKey(sound);
        // The packet carries the sound as its registry key string, so an unregistered sound cannot
        // be sent.
        if (key == null) return;

        PacketDistributor.sendToServer(new PlayFirearmSoundPacket(key.toString(), volume, pitch),
                new CustomPacketPayload[0]);
    }
}
