/*
 * Draws the M67 grenade item in every display context, with a separate first-person path that
 * builds up procedural motion on the pose and then draws the grenade and an arm model in that same
 * pose. Other contexts get a fixed offset per context and a plain GeckoLib draw. In first person
 * each frame stacks look sway, velocity tilt, walk bob, breathing, lean and wall retract, in that
 * order. Sway and smoothing state live in static fields, so every instance shares them and they
 * carry over between frames until resetSway clears them.
 */
package syvilor.client.renderer.tool;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.LeanClientData;
import syvilor.client.model.tool.F1ArmAnimatable;
import syvilor.client.model.tool.F1FppArmModel;
import syvilor.client.model.tool.M67GrenadeModel;
import syvilor.items.ModItems;
import syvilor.items.tool.M67GrenadeItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * M67 grenade renderer.
 *
 * FPP path: draws the grenade PLUS a per-character arm (F1ArmAnimatable)
 * driven by the m67 animation file. wallRetract (pull-back) also applies.
 */
public class M67GrenadeRenderer extends GeoItemRenderer<M67GrenadeItem> {

    /**
     * Per-hand spring state, indexed by the hand argument of updateSway; renderFpp always passes
     * slot 0. target* is where the sway is pulled to, sway* is the current offset in degrees, vel*
     * its per-step velocity.
     */
    private static final float[] targetX = {0.0f, 0.0f};
    private static final float[] targetY = {0.0f, 0.0f};
    private static final float[] swayX   = {0.0f, 0.0f};
    private static final float[] swayY   = {0.0f, 0.0f};
    private static final float[] velX    = {0.0f, 0.0f};
    private static final float[] velY    = {0.0f, 0.0f};
    /**
     * NaN marks "no previous angle yet", so the first updateSway call after start or resetSway
     * only records the angles instead of treating the whole current yaw as one huge delta.
     */
    private static final float[] lastYaw   = {Float.NaN, Float.NaN};
    private static final float[] lastPitch = {Float.NaN, Float.NaN};

    /**
     * Spring tuning: each degree of look change moves the target by 0.15 against the turn, the
     * target keeps 90% per step, and the sway is clamped to ±10 degrees.
     */
    private static final float INPUT_SCALE = 0.15f;
    private static final float TARGET_DECAY = 0.90f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.50f;
    private static final float MAX_SWAY = 10.0f;

    private static final float BREATH_FREQ = 0.22f;
    private static final float BREATH_AMP  = 1.5f;

    /**
     * Exponentially smoothed movement factors, each in [-1, 1] (walkSmooth in [0, 1]), so tilt and
     * bob ease in and out instead of snapping.
     */
    private static float walkSmooth    = 0.0f;
    private static float strafeSmooth  = 0.0f;
    private static float forwardSmooth = 0.0f;

    /**
     * Arm renderers built lazily on first use and then reused; both are created together, so a
     * non-null bearArm implies usecArm is set as well.
     */
    private static GeoItemRenderer<F1ArmAnimatable> bearArm;
    private static GeoItemRenderer<F1ArmAnimatable> usecArm;

    public M67GrenadeRenderer() {
        super(new M67GrenadeModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // The single push here is matched by the pop on the first-person early return or at the
        // end, so every branch leaves the caller's stack balanced.
        poseStack.pushPose();

        if (transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            renderFpp(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
            return;
        }

        // Only GUI, the two third-person hands and the first-person hands get distinct treatment;
        // every other context falls to the last branch.
        if (transformType == ItemDisplayContext.GUI) {
            M67GrenadeModel.isGuiRender = true;
            poseStack.translate(0.02, -0.4, -0.401);
            poseStack.scale(1.0f, 1.0f, 1.0f);
        } else if (transformType == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || transformType == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
            // The translate comes before the 0.08 scale, so this offset is in unscaled units.
            poseStack.translate(-2.64f, -21.75f, 1.1f);
            poseStack.scale(0.08f, 0.08f, 0.08f);
        } else {
            poseStack.translate(-0.1f, -1.0f, 1.4f);
        }

        // The model flags are cleared in finally so an exception mid-draw cannot leave them set
        // for later draws of other contexts.
        try {
            super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        } finally {
            M67GrenadeModel.isGuiRender = false;
            M67GrenadeModel.isFppRender = false;
        }
        poseStack.popPose();
    }

    private void renderFpp(ItemStack stack, ItemDisplayContext ctx, PoseStack pose,
                           MultiBufferSource buf, int light, int overlay) {
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);

        pose.translate(-0.50f, -2.30f, -0.20f);

        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            // Advances the spring one step per first-person draw, then turns the sway into a small
            // shift plus roll, yaw and pitch. For example, a 10° turn from rest gives targetX =
            // -1.5, velX = -0.12 * 1.5 = -0.18, so swayX = -0.18°.
            updateSway(0, mc.player.getYRot(), mc.player.getXRot());
            pose.translate(swayX[0] * 0.003f, swayY[0] * 0.003f, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(swayX[0] * 0.4f));
            pose.mulPose(Axis.YP.rotationDegrees(swayX[0]));
            pose.mulPose(Axis.XP.rotationDegrees(swayY[0]));

            float yawRad = (float) Math.toRadians(mc.player.getYRot());
            Vec3 vel = mc.player.getDeltaMovement();
            // Rotates the world-space velocity by the player's yaw into sideways (sRaw) and
            // forward (fRaw) components, so tilt follows movement relative to where the player
            // faces.
            float sRaw = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
            float fRaw = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

            // Scaling by 8 saturates the tilt at 0.125 blocks per tick: at 0.0625 the input is
            // 0.5, and each frame moves 10% (strafe) or 8% (forward) of the way toward it.
            strafeSmooth  = Mth.lerp(0.10f, strafeSmooth,
                    Mth.clamp(sRaw * 8.0f, -1.0f, 1.0f));
            forwardSmooth = Mth.lerp(0.08f, forwardSmooth,
                    Mth.clamp(fRaw * 8.0f, -1.0f, 1.0f));
            pose.translate(strafeSmooth * 0.012f, 0.0f, -forwardSmooth * 0.008f);
            pose.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * 4.0f));
            pose.mulPose(Axis.XP.rotationDegrees(forwardSmooth * 2.0f));

            // Walk-distance change per tick, times 20 and clamped, gives a 0-to-1 walking
            // intensity that scales the bob. The bob phase uses the partial-tick-interpolated
            // distance, so it runs smoothly between ticks.
            float moveSpeedRaw = Math.abs(mc.player.walkDist - mc.player.walkDistO);
            walkSmooth = Mth.lerp(0.08f, walkSmooth,
                    Mth.clamp(moveSpeedRaw * 20.0f, 0.0f, 1.0f));
            float walkAnim = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
            float walkPhase = walkAnim * 3.2f;
            float walkBobY  = (float) Math.sin(walkPhase) * 4.0f * walkSmooth;
            float walkBobX  = (float) Math.sin(walkPhase * 1.5f) * 0.8f * walkSmooth;
            pose.translate(walkBobX * 0.03f, walkBobY * 0.01f, 0.0f);
            pose.mulPose(Axis.ZP.rotationDegrees(walkBobX));

            // Converts the tick count to seconds, assuming 20 ticks per second. At 0.22 Hz one
            // breath lasts about 4.5 seconds, with up to 1.5° of pitch; the sideways part runs at
            // 0.62 of that rate with a 1.1-radian phase offset and 0.45 amplitude.
            float totalTick = ClientAnimClock.tick + partial;
            float bt = totalTick / 20.0f;
            float breathY = (float) Math.sin(bt * BREATH_FREQ * Mth.TWO_PI) * BREATH_AMP;
            float breathX = (float) Math.sin(bt * BREATH_FREQ * Mth.TWO_PI * 0.62f + 1.1f) * BREATH_AMP * 0.3f;
            pose.translate(breathX * 0.008f, breathY * 0.008f, 0.0f);
            pose.mulPose(Axis.XP.rotationDegrees(breathY));
            pose.mulPose(Axis.ZP.rotationDegrees(breathX));

            // Lean values below 0.001 are skipped, so an idle lean adds no transforms.
            float lHalf = LeanClientData.getRenderSmooth(partial);
            if (Math.abs(lHalf) > 0.001f) {
                pose.translate(-lHalf * 0.05f, lHalf * 0.012f, 0.0f);
                pose.mulPose(Axis.ZP.rotationDegrees(-lHalf * 1.5f));
            }
        }

        // Applied outside the player check, so retract still works when there is no player. At
        // full retract (1.0) the item drops 0.08, moves back 0.35 and pitches 90° away.
        float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev,
                ClientFirearmHandler.wallRetract);
        if (retract > 0.001f) {
            pose.translate(0.0f, -retract * 0.08f, retract * 0.35f);
            pose.mulPose(Axis.XP.rotationDegrees(-retract * 90.0f));
        }

        // The model can tell a first-person draw from this flag while the grenade is drawn; it is
        // cleared before the arm draw.
        M67GrenadeModel.isFppRender = true;
        try {
            super.renderByItem(stack, ctx, pose, buf, light, overlay);
        } finally {
            M67GrenadeModel.isFppRender = false;
        }

        // The arm is drawn after the grenade in the same transformed pose, so every sway, bob and
        // retract applies to both. With no character data, no arm is drawn.
        GeoItemRenderer<F1ArmAnimatable> arm = getArmRenderer();
        if (arm != null) {
            arm.renderByItem(stack, ctx, pose, buf, light, overlay);
        }
    }

    /**
     * Picks the arm by character side: BEAR gets bearArm and every other side gets usecArm.
     * Renderers are built only once a character exists.
     */
    private static GeoItemRenderer<F1ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? bearArm : usecArm;
    }

    private static void ensureArmRenderers() {
        // Both arms load the same m67 animation file and differ only in geometry and texture.
        if (bearArm != null) return;

        bearArm = makeArmRenderer(new F1FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/m67.animation.json")));

        usecArm = makeArmRenderer(new F1FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/m67.animation.json")));
    }

    /** Small anonymous subclass: overrides renderByItem to render with a lazily
     * created, cached arm ItemStack instead of the passed-in stack. */
    private static GeoItemRenderer<F1ArmAnimatable> makeArmRenderer(F1FppArmModel model) {
        return new GeoItemRenderer<F1ArmAnimatable>(model) {
            private ItemStack armStack;

            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                     PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                if (armStack == null) {
                    armStack = new ItemStack(ModItems.F1_ARM_ANIM.get());
                }
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Zeroes all sway and smoothing state and restores the NaN sentinels, so the next updateSway
     * call re-seeds from the current view instead of reacting to the jump.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            swayX[i] = swayY[i] = velX[i] = velY[i] = targetX[i] = targetY[i] = 0.0f;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        forwardSmooth = strafeSmooth = walkSmooth = 0.0f;
    }

    private static void updateSway(int hand, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[hand])) {
            lastYaw[hand] = yaw;
            lastPitch[hand] = pitch;
            return;
        }
        // wrapDegrees keeps a turn across the ±180° seam small: going from 179 to -179 gives
        // wrapDegrees(-358) = 2, not -358. Pitch is not wrapped.
        float deltaYaw = Mth.wrapDegrees(yaw - lastYaw[hand]);
        float deltaPitch = pitch - lastPitch[hand];
        lastYaw[hand] = yaw;
        lastPitch[hand] = pitch;
        // The target decays toward zero and is pushed opposite to the look change, then clamped to
        // ±MAX_SWAY.
        targetX[hand] = Mth.clamp(targetX[hand] * TARGET_DECAY - deltaYaw   * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[hand] = Mth.clamp(targetY[hand] * TARGET_DECAY - deltaPitch * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        // Damped spring: acceleration pulls sway toward the target with STIFFNESS, and half of the
        // previous velocity is removed each step by DAMPING.
        velX[hand] += -STIFFNESS * (swayX[hand] - targetX[hand]) - DAMPING * velX[hand];
        velY[hand] += -STIFFNESS * (swayY[hand] - targetY[hand]) - DAMPING * velY[hand];
        swayX[hand] = Mth.clamp(swayX[hand] + velX[hand], -MAX_SWAY, MAX_SWAY);
        swayY[hand] = Mth.clamp(swayY[hand] + velY[hand], -MAX_SWAY, MAX_SWAY);
    }
}
