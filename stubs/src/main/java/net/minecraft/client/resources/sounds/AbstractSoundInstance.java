// Stand-in for the host's AbstractSoundInstance: plain fields for a sound to play.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected final SoundSource source;
    protected float volume = 1.0F;
    protected float pitch = 1.0F;
    protected double x, y, z;
    protected boolean looping;
    protected boolean relative;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source) { this(event.getLocation(), source); }
    protected AbstractSoundInstance(ResourceLocation location, SoundSource source) { this.location = location; this.source = source; }

    @Override public ResourceLocation getLocation() { return location; }
    @Override public SoundSource getSource() { return source; }
    /**
     * Volume and pitch return the raw field here, while the game's versions multiply it by a value
     * sampled from the resolved sound's definition.
     */
    @Override public float getVolume() { return volume; }
    @Override public float getPitch() { return pitch; }
    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getZ() { return z; }
    @Override public boolean isLooping() { return looping; }
    @Override public boolean isRelative() { return relative; }
    @Override public SoundInstance.Attenuation getAttenuation() { return attenuation; }
    @Override public String toString() { return "SoundInstance[" + location + "]"; }
}
