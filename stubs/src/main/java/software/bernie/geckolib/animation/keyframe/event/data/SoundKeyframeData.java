// Stand-in for the host's SoundKeyframeData: the sound name of one keyframe.
package software.bernie.geckolib.animation.keyframe.event.data;

public class SoundKeyframeData {
    private final double startTick;
    private final String sound;

    public SoundKeyframeData(double startTick, String sound) {
        this.startTick = startTick;
        this.sound = sound;
    }

    public String getSound() {
        return sound;
    }
}
