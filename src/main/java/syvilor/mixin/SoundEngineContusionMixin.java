/*
 * Silences the client sound engine while ContusionClientData reports an active contusion, keeping
 * only the tinnitus sound audible. New sounds are cancelled at the start of play, before any
 * channel is opened. At the end of every unpaused tick, each channel in instanceToChannel has its
 * volume reset. Because the tick hook always writes a volume, sounds still playing when the
 * contusion ends return to their calculated vanilla volume on the next tick.
 */
package syvilor.mixin;

import syvilor.client.ContusionClientData;
import syvilor.sounds.ModSounds;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Coupe le son pendant une contusion, sauf le tinnitus ({@link ModSounds#TINNITUS}).
 *
 * <p>Deux ajustements :</p>
 * <ul>
 *   <li><b>@Inject({@code SoundEngine#play}, at = @At("HEAD"), cancellable = true)</b> :
 *   tant que {@link ContusionClientData#isActive}, tout nouveau son autre que le tinnitus est annulé.</li>
 *   <li><b>@Inject({@code SoundEngine#tickNonPaused}, at = @At("TAIL"))</b> : à chaque tick,
 *   le volume de chaque canal actif est fixé :
 *     <ul>
 *       <li>à 0 pendant la contusion, sauf pour le tinnitus ;</li>
 *       <li>sinon au volume calculé par {@code SoundEngine#calculateVolume}.</li>
 *     </ul>
 *   </li>
 * </ul>
 */
@Mixin(SoundEngine.class)
public abstract class SoundEngineContusionMixin {

    /** Sons en cours -> canal associé. */
    @Shadow
    private Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel;

    /** Calcul vanilla du volume d'une instance sonore. */
    @Shadow
    private float calculateVolume(SoundInstance sound) {
        throw new AssertionError(); // Le corps est remplacé par Mixin lors de l'exécution.
    }

    // ── 1. Play ─────────────────────────────────────────────────────────

    @Inject(method = "play", at = @At("HEAD"), cancellable = true)
    private void syvilor$blockNewSoundsDuringContusion(SoundInstance sound, CallbackInfo ci) {
        if (ContusionClientData.isActive() && !syvilor$isTinnitus(sound)) {
            ci.cancel();
        }
    }

    // ── 2. Volume des sons actifs ───────────────────────────────────────

    @Inject(method = "tickNonPaused", at = @At("TAIL"))
    private void syvilor$muteActiveSoundsDuringContusion(CallbackInfo ci) {
        // Read once so that every channel gets the same decision within this tick.
        boolean contused = ContusionClientData.isActive();
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry : this.instanceToChannel.entrySet()) {
            SoundInstance sound = entry.getKey();
            float volume = (contused && !syvilor$isTinnitus(sound))
                    ? 0F
                    : this.calculateVolume(sound);
            // The volume change goes through the handle's execute, which applies it to that
            // channel. volume is effectively final, so the lambda can capture it.
            entry.getValue().execute(channel -> channel.setVolume(volume));
        }
    }

    /**
     * Matches by resource location: the sound's location is compared to the one registered for
     * TINNITUS, so any instance of that event passes whatever its volume or position.
     */
    private static boolean syvilor$isTinnitus(SoundInstance sound) {
        ResourceLocation tinnitus = ModSounds.TINNITUS.get().getLocation();
        return tinnitus.equals(sound.getLocation());
    }
}
