package syvilor.mixin;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.LeanClientData;
import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerBoneCache;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In first person the camera follows the head and waist bones of the player's Geckolib
 * model, read from {@link PlayerBoneCache}, then drops for crouch/prone and shifts
 * sideways while leaning. Only position is offset — camera rotation stays on vanilla input.
 *
 * <p>Bone values are model-local; the shift is rotated by the head yaw to world space.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow
    private Vec3 position;

    /** Maximum world-space lateral camera shift (blocks) when leaning. Standing. */
    private static final float LEAN_CAMERA_SIDE_STANDING = 0.15F;

    /** Maximum world-space lateral camera shift (blocks) while crouching. */
    private static final float LEAN_CAMERA_SIDE_CROUCHING = 0.10F;

    /** Maximum world-space lateral camera shift (blocks) while prone. */
    private static final float LEAN_CAMERA_SIDE_PRONE = 0.08F;

    /** Downward camera shift (blocks) when crouching, applied via Camera#setPosition. */
    private static final float CROUCH_CAMERA_Y = -0.10F;

    /** Downward camera shift (blocks) when prone. */
    private static final float PRONE_CAMERA_Y = -0.55F;

    @Shadow
    protected abstract void setPosition(double x, double y, double z);

    /**
     * This runs at TAIL, after vanilla has placed the camera at the eye. Each setPosition below
     * reads the updated position, so the bone, stance and lean offsets stack in that order.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void shiftToHeadBone(BlockGetter level, Entity entity, boolean detached,
                                 boolean mirrorMode, float partialTick, CallbackInfo ci) {
        if (detached) return; // never pull the camera out of a third-person view
        if (!(entity instanceof LocalPlayer player)) return;
        if (Minecraft.getInstance().options.getCameraType() != CameraType.FIRST_PERSON) return;
        // With no character loaded, the vanilla camera position is kept.
        if (ClientPlayerData.getCharacter() == null) return;

        // Combined head + waist bone offset, relative to the model's render origin.
        PlayerBoneCache.Snapshot snap = PlayerBoneCache.get(player.getUUID());
        if (snap != null) {
            float geckX = snap.headPosX + snap.waistPosX;
            float geckY = snap.headPosY + snap.waistPosY;
            float geckZ = snap.headPosZ + snap.waistPosZ;
            // An all-zero offset needs no rotation and moves nothing.
            if (geckX != 0f || geckY != 0f || geckZ != 0f) {
                // Rotate the model-local offset around Y by (180 - head yaw):
                //   worldX =  cos(yaw) * localX + sin(yaw) * localZ
                //   worldZ = -sin(yaw) * localX + cos(yaw) * localZ
                float yawRad = (float) Math.toRadians(180.0 - player.getYHeadRot());
                float cosY = Mth.cos(yawRad);
                float sinY = Mth.sin(yawRad);
                float worldDx = geckX * cosY + geckZ * sinY;
                float worldDz = -geckX * sinY + geckZ * cosY;
                // The vertical bone offset is added as is, since a rotation around Y leaves it
                // unchanged.
                setPosition(position.x + worldDx, position.y + geckY, position.z + worldDz);
            }
        }

        // Crouch/prone camera drop so the view point matches the lowered pose.
        float stanceDy = switch (StanceClientData.stance) {
            case CROUCHING -> CROUCH_CAMERA_Y;
            case PRONE -> PRONE_CAMERA_Y;
            default -> 0f;
        };
        if (stanceDy != 0f) {
            // This drop adds onto the bone-adjusted position from above, not onto vanilla's eye.
            setPosition(position.x, position.y + stanceDy, position.z);
        }

        // Lean camera shift. Offset the camera laterally along the player's right-vector in
        // world space (perpendicular to yaw, independent of pitch). The lean value is
        // interpolated by partialTick so the shift stays smooth between ticks; its maximum
        // extent depends on the current stance.
        float leanSmooth = LeanClientData.getRenderSmooth(partialTick);
        // Near-zero lean is skipped so that interpolation leftovers never jitter the view.
        if (Math.abs(leanSmooth) > 0.001f) {
            float side;
            switch (StanceClientData.stance) {
                case CROUCHING -> side = LEAN_CAMERA_SIDE_CROUCHING;
                case PRONE -> side = LEAN_CAMERA_SIDE_PRONE;
                default -> side = LEAN_CAMERA_SIDE_STANDING;
            }
            // This uses body yaw, while the bone offset uses head yaw. (cos, sin) of the yaw is
            // perpendicular to the facing direction.
            float yawRad = (float) Math.toRadians(player.getYRot());
            float rx = (float) Math.cos(yawRad);
            float rz = (float) Math.sin(yawRad);
            // Example: full lean (1) while standing gives a shift of -0.15. At yaw 0 that moves
            // the camera 0.15 blocks toward -X.
            float shift = -leanSmooth * side;
            setPosition(position.x + rx * shift, position.y, position.z + rz * shift);
        }
    }
}
