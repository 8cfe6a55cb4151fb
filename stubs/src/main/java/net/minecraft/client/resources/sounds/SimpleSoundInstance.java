// Stand-in for the host's SimpleSoundInstance: only the factories the mod calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch,
                               boolean looping, boolean relative, SoundInstance.Attenuation attenuation,
                               double x, double y, double z) {
        super(event, source);
        this.volume = volume; this.pitch = pitch; this.looping = looping; this.relative = relative;
        this.attenuation = attenuation; this.x = x; this.y = y; this.z = z;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) { return forUI(sound, pitch, 0.25F); }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, SoundSource.MASTER, volume, pitch, false, true,
                SoundInstance.Attenuation.NONE, 0.0, 0.0, 0.0);
    }
}
