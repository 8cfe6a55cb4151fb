// Stand-in for the host's sound Channel: only the members the mod calls; sound does nothing.
package com.mojang.blaze3d.audio;

public class Channel {
    private float volume = 1f;
    /**
     * Only stores the value; the real Channel also sets the gain on its OpenAL source.
     */
    public void setVolume(float volume) { this.volume = volume; }
    public float getVolume() { return volume; }
}
