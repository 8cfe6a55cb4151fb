// Stand-in for the host's SoundManager: forwards to the SoundEngine, which records playing sounds; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) { soundEngine.play(sound); }
    /**
     * The delay is ignored and the sound plays at once, while the game schedules it to start that
     * many ticks later.
     */
    public void playDelayed(SoundInstance sound, int delay) { play(sound); }
    public void stop(SoundInstance sound) { soundEngine.stop(sound); }
    public void stop(ResourceLocation location, SoundSource source) {
        for (SoundInstance s : new ArrayList<>(soundEngine.playing)) {
            if ((location == null || location.equals(s.getLocation())) && (source == null || source == s.getSource())) soundEngine.stop(s);
        }
    }
    public void stop() { soundEngine.stopAll(); }
    public boolean isActive(SoundInstance sound) { return soundEngine.isActive(sound); }
    public void tick(boolean paused) { soundEngine.tick(paused); }
    /** Sounds played and not yet stopped (the stand-in never finishes them). */
    public List<SoundInstance> getPlaying() { return soundEngine.playing; }
    public SoundEngine getSoundEngine() { return soundEngine; }
}
