// Stand-in for the host's BoneSnapshot: a bone's rotation, offset and scale at one moment.
package software.bernie.geckolib.animation.state;

import software.bernie.geckolib.cache.object.GeoBone;

public class BoneSnapshot {
    private final float rotX, rotY, rotZ, offsetX, offsetY, offsetZ, scaleX, scaleY, scaleZ;

    public BoneSnapshot(GeoBone bone) {
        rotX = bone.getRotX();
        rotY = bone.getRotY();
        rotZ = bone.getRotZ();
        offsetX = bone.getPosX();
        offsetY = bone.getPosY();
        offsetZ = bone.getPosZ();
        scaleX = bone.getScaleX();
        scaleY = bone.getScaleY();
        scaleZ = bone.getScaleZ();
    }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public float getRotZ() { return rotZ; }
    public float getOffsetX() { return offsetX; }
    public float getOffsetY() { return offsetY; }
    public float getOffsetZ() { return offsetZ; }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public float getScaleZ() { return scaleZ; }
}
