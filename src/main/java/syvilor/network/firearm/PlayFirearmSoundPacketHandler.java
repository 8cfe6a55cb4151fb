/*
 * Replays a client-requested firearm sound to nearby listeners on the server.
 */
package syvilor.network.firearm;

import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PlayFirearmSoundPacketHandler {

    /** Distance in blocks at which other players still hear the sound. */
    private static final double MAX_AUDIBLE_DISTANCE = 24.0D;

    /**
     * Parses soundId as a resource location and looks it up in the sound event registry. Ids that
     * are not registered end here with no sound. A known sound plays at the sender's position,
     * audible up to MAX_AUDIBLE_DISTANCE.
     */
    public static void handle(PlayFirearmSoundPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;

            SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(
                ResourceLocation.parse(packet.soundId()));
            if (sound == null) return;

            if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) return;
            PositionalAudio.playPositional(serverLevel, serverPlayer.position(), sound,
                SoundSource.PLAYERS, serverPlayer,
                packet.volume(), packet.pitch(), MAX_AUDIBLE_DISTANCE);
            // Sounds are matched by registry location rather than object identity. Only the F1 pin
            // pull also triggers ScavSoundAlerts.panicFromPinPull at the player's position.
            if (sound.getLocation().equals(ModSounds.F1_PIN_PULL.get().getLocation())) {
                ScavSoundAlerts.panicFromPinPull(serverLevel, serverPlayer.position());
            }
        });
    }
}
