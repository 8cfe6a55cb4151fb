package syvilor.medical;

import syvilor.attachments.ModAttachments;
import syvilor.lean.LeanState;
import syvilor.stance.StanceType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Maps a world-space hit point to a {@link BodyPart} by reconstructing approximate part
 * centers from the entity's position, yaw, head yaw, pitch, stance, lean and walk cycle,
 * scaled by the entity's bounding-box height.
 */
public final class BodyPartKinematics {

    /** Waist height above the feet, in blocks at reference height. */
    private static final double WAIST_Y = 0.75;
    /** Head center height above the waist. */
    private static final double HEAD_DY = 0.75;

    /** Shoulder X offset from the body center. */
    private static final double ARM_DX = 5.0 / 16.0;
    /** Shoulder height above the waist and arm reach. */
    private static final double ARM_DY = 0.625;
    /**
     * Shoulder-to-center distance of an arm. With zero pitch and swing, the center hangs straight
     * below the shoulder.
     */
    private static final double ARM_REACH = 0.7;

    /** Hip X offset and leg reach (hip to part center). */
    private static final double LEG_DX = 0.11875;
    /**
     * Hip-to-center distance of a leg, scaled like the other offsets.
     */
    private static final double LEG_REACH = 0.65;

    /**
     * Standard humanoid height. Proportions are calibrated to a 1.8-block entity;
     * shorter entities scale down with bbHeight.
     */
    private static final double REFERENCE_STANDING_HEIGHT = 1.8;

    private BodyPartKinematics() {}

    /** World-space center of the part for the target's current transform. */
    public static Vec3 partCenter(LivingEntity target, BodyPart part) {
        Vec3 feet = target.position();
        float bodyYawDeg = target.getYRot();
        float headYawDeg = target.getYHeadRot();
        float pitchDeg = target.getXRot();

        // State-based stance overrides. Prone is checked before lean/swing math because
        // the whole body lies flat — none of the standing rotations apply.
        StanceType stance = StanceType.STANDING;
        LeanState lean = LeanState.NONE;
        // Only server players carry stance and lean attachments. Every other entity is treated as
        // standing with no lean.
        if (target instanceof ServerPlayer sp) {
            stance = sp.getData(ModAttachments.STANCE);
            lean = sp.getData(ModAttachments.LEAN_STATE);
        }
        // Scale body proportions to the entity's bbHeight. Clamped at the low end so a tiny
        // mob doesn't degenerate; capped at 1.0 so we never extrapolate upward.
        double heightScale = Mth.clamp(target.getBbHeight() / REFERENCE_STANDING_HEIGHT, 0.30, 1.0);

        // Prone layout uses fixed offsets and ignores heightScale, head yaw, pitch and lean.
        if (stance == StanceType.PRONE) {
            return proneCenter(feet, bodyYawDeg, part);
        }

        double bodyYaw = Math.toRadians(bodyYawDeg);
        // bodyYaw + headRel is just the head yaw. Since HEAD has zero horizontal offset, that
        // rotation never moves its center.
        double headRel = Math.toRadians(headYawDeg - bodyYawDeg);
        double pitchRad = Math.toRadians(pitchDeg);
        // Each lean unit is 12 degrees, and lean only shifts the arms' X offset.
        double leanRad = Math.toRadians(lean.toFloat() * 12.0);

        // A 0.9-block entity has scale 0.5, giving waist 0.375 and head center 0.75 above the
        // feet.
        double waistY = WAIST_Y * heightScale;
        return switch (part) {
            case HEAD -> rotateAboutYaw(feet, 0, waistY + HEAD_DY * heightScale, 0, bodyYaw + headRel);
            // Thorax: upper part of the torso.
            case THORAX -> rotateAboutYaw(feet, 0, waistY + HEAD_DY * heightScale * 0.62, 0, bodyYaw);
            // Stomach: lower belly.
            case STOMACH -> rotateAboutYaw(feet, 0, waistY + HEAD_DY * heightScale * 0.18, 0, bodyYaw);
            // Arms hang from the shoulder, tilted by the pitch and swinging with the walk cycle.
            case LEFT_ARM, RIGHT_ARM -> {
                boolean left = part == BodyPart.LEFT_ARM;
                double side = left ? 1.0 : -1.0;
                // Arms follow 70% of the pitch. Passing !left gives each arm the phase opposite
                // its same-side leg.
                double armPitch = pitchRad * 0.7;
                double swing = limbSwingAngle(target, !left) * 0.3;
                double localX = side * ARM_DX * heightScale;
                // At full scale with zero pitch and swing: 0.75 + 0.625 - 0.7 = 0.675 above the
                // feet.
                double localY = waistY + ARM_DY * heightScale - Math.cos(armPitch + swing) * ARM_REACH * heightScale;
                double localZ = ARM_REACH * Math.sin(armPitch + swing) * heightScale;
                // Lean shifts the upper body (arms) sideways.
                yield rotateAboutYaw(feet, localX + side * 0.1 * Math.sin(leanRad), localY, localZ, bodyYaw);
            }
            case LEFT_LEG, RIGHT_LEG -> {
                boolean left = part == BodyPart.LEFT_LEG;
                double side = left ? 1.0 : -1.0;
                double swing = limbSwingAngle(target, left);
                double localX = side * LEG_DX * heightScale;
                double localY = waistY - LEG_REACH * Math.cos(swing) * heightScale;
                double localZ = LEG_REACH * Math.sin(swing) * heightScale;
                // The 0.05 floor only matters for small entities: at scale 0.3 the lowest leg
                // center would be 0.03.
                yield rotateAboutYaw(feet, localX, Math.max(localY, 0.05), localZ, bodyYaw);
            }
        };
    }

    /** Walk-cycle swing angle of a limb, derived from the entity's walk distance. */
    private static double limbSwingAngle(LivingEntity target, boolean left) {
        float pos = target.walkDist * 13.0F;
        // amount is 0 when the walk distance doesn't change, so idle limbs hang straight. It
        // reaches 1 at 0.05 blocks per tick.
        float amount = Mth.clamp(Math.abs(target.walkDist - target.walkDistO) * 20.0F, 0.0F, 1.0F);
        double phase = left ? Math.PI : 0.0;
        // Peak swing is 1.4 * 0.4 = 0.56 rad. Arms use 0.3 of that.
        return Math.cos(pos * 0.6662F + phase) * 1.4 * amount * 0.4;
    }

    /**
     * Part centers for a body lying flat, laid out along the body yaw at a fixed height.
     */
    private static Vec3 proneCenter(Vec3 feet, float bodyYawDeg, BodyPart part) {
        double bodyYaw = Math.toRadians(bodyYawDeg);
        // Height above feet: the whole body hugs the ground.
        double up = 0.28;
        // Lateral offset (side) and offset along the body (along). Forward = +Z at yaw 0.
        double along, side;
        switch (part) {
            case HEAD -> { along = 0.9; side = 0.0; }
            case THORAX -> { along = 0.45; side = 0.0; }
            case STOMACH -> { along = 0.0; side = 0.0; }
            case LEFT_ARM -> { along = 0.5; side = 0.18; }
            case RIGHT_ARM -> { along = 0.5; side = -0.18; }
            case LEFT_LEG -> { along = -0.6; side = 0.18; }
            case RIGHT_LEG -> { along = -0.6; side = -0.18; }
            // Never reached while all seven parts are listed. It lets the compiler treat along and
            // side as assigned.
            default -> { along = 0.0; side = 0.0; }
        }
        double sin = Math.sin(bodyYaw);
        double cos = Math.cos(bodyYaw);
        double x = side * cos + along * sin;
        double z = along * cos - side * sin;
        // At yaw 0 this gives (feet.x - side, feet.z + along).
        return new Vec3(feet.x - x, feet.y + up, feet.z + z);
    }

    /** Rotate a body-local (x,y,z) offset about the vertical axis and add to the feet. */
    private static Vec3 rotateAboutYaw(Vec3 feet, double lx, double ly, double lz, double bodyYaw) {
        double s = Math.sin(bodyYaw);
        double c = Math.cos(bodyYaw);
        // Forward at yaw 0 is +Z ((-sin, cos)).
        double dx = lx * c + lz * s;
        double dz = lz * c - lx * s;
        // At yaw 0 a local (x, y, z) lands at (feet.x - x, feet.y + y, feet.z + z).
        return new Vec3(feet.x - dx, feet.y + ly, feet.z + dz);
    }

    /**
     * Resolves the hit part as the part whose center is nearest to {@code hitPos};
     * defaults to THORAX.
     */
    public static BodyPart resolve(LivingEntity target, Vec3 hitPos) {
        // The strict comparison keeps the earlier part on a tie. partCenter runs once per part,
        // re-reading stance and lean each time.
        BodyPart best = BodyPart.THORAX;
        double bestDistSqr = Double.MAX_VALUE;
        for (BodyPart part : BodyPart.values()) {
            double distSqr = partCenter(target, part).distanceToSqr(hitPos);
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = part;
            }
        }
        return best;
    }
}
