/*
 * Tilts and leans a pose stack from the shared client stance, pose progress and lean values read
 * on each call.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.LeanClientData;
import syvilor.client.StanceClientData;
import syvilor.stance.StanceType;

public final class StanceBodyTransform {

    private static final float HALF_PI = (float) (Math.PI / 2);
    private static final float LEAN_EQUIP_Z_RAD = (float) Math.toRadians(18);


    public static void apply(PoseStack ps) {
        float p = StanceClientData.poseProgress;
        StanceType stance = StanceClientData.stance;
        if (p > 0f) {
            if (stance == StanceType.PRONE) {
                // At progress 0.5 prone lifts by 0.4375 and pitches 45 degrees; at 1 it is 0.875
                // and 90 degrees.
                ps.translate(0f, 0.875f * p, 0f);
                ps.mulPose(Axis.XP.rotation(HALF_PI * p));
            } else if (stance == StanceType.CROUCHING) {
                ps.mulPose(Axis.XP.rotation(0.45f * p));
            }
        }
        float lean = LeanClientData.leanSmooth;
        // Near-zero lean is ignored; full lean rolls 18 degrees, with the sign reversed.
        if (Math.abs(lean) > 0.001f) {
            ps.mulPose(Axis.ZP.rotation(-lean * LEAN_EQUIP_Z_RAD));
        }
    }

    private StanceBodyTransform() {}
}
