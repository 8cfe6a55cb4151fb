// Stand-in for the host's SoundEngine: keeps the list of playing sounds and the channel map the mod's mixin reads; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
        instanceToChannel.put(sound, new ChannelAccess.ChannelHandle());
    }

    public void stop(SoundInstance sound) { playing.remove(sound); instanceToChannel.remove(sound); }
    public void stopAll() { playing.clear(); instanceToChannel.clear(); }
    public boolean isActive(SoundInstance sound) { return playing.contains(sound); }
    public void tick(boolean paused) { if (!paused) tickNonPaused(); }
    public void tickNonPaused() {}
    /**
     * Returns the sound's own volume unscaled and unclamped; the game multiplies it by the volume
     * set for the sound's source and clamps the result to 0..1.
     */
    private float calculateVolume(SoundInstance sound) { return sound.getVolume(); }
}
