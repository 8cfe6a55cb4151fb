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
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PlayFirearmSoundPacketHandler {

    /** Distance in blocks at which other players still hear the sound. */
    private static final double MAX_AUDIBLE_DISTANCE = 24.0D;

    public static void handle(PlayFirearmSoundPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer serverPlayer)) return;

            // An id that does not parse, or names no sound, is dropped.
            ResourceLocation id = ResourceLocation.tryParse(packet.soundId());
            SoundEvent sound = id == null ? null : BuiltInRegistries.SOUND_EVENT.get(id);
            if (sound == null) return;

            if (!(serverPlayer.level() instanceof ServerLevel serverLevel)) return;
            // The client's volume is capped at full, and its pitch kept within the 0.5 to 2 the game plays.
            PositionalAudio.playPositional(serverLevel, serverPlayer.position(), sound,
                SoundSource.PLAYERS, serverPlayer,
                Mth.clamp(packet.volume(), 0f, 1f), Mth.clamp(packet.pitch(), 0.5f, 2f), MAX_AUDIBLE_DISTANCE);
            if (sound.getLocation().equals(ModSounds.F1_PIN_PULL.get().getLocation())) {
                ScavSoundAlerts.panicFromPinPull(serverLevel, serverPlayer.position());
            }
        });
    }
}
