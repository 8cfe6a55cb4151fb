// Stand-in for the host's RenderUtil: bone/cube matrix helpers (no-ops here) and the render tick.
package software.bernie.geckolib.util;

import com.mojang.blaze3d.vertex.PoseStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;

public final class RenderUtil {
    private static final long START = System.nanoTime();

    private RenderUtil() {
    }

    /** Ticks (1/20 s) since start. */
    public static double getCurrentTick() {
        return (System.nanoTime() - START) / 50_000_000d;
    }

    /**
     * These helpers leave the pose unchanged here, while GeckoLib's move and rotate it by the bone
     * or cube.
     */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
    }

    public static void translateToPivotPoint(PoseStack poseStack, GeoCube cube) {
    }

    public static void rotateMatrixAroundCube(PoseStack poseStack, GeoCube cube) {
    }

    public static void translateAwayFromPivotPoint(PoseStack poseStack, GeoCube cube) {
    }
}
