/*
 * Draws the bayonet item in three ways, chosen by display context. In the GUI and any other
 * non-held context, a separate icon model is drawn. In third person, this renderer's own model is
 * drawn. In first person, the pose stack is layered with mouse-driven spring sway, strafe and
 * forward tilt, walk bob, breathing, lean, wall retract, jump/land and fall sway. Then the weapon
 * model is drawn, followed by an arm model picked from the client character's side. All motion
 * state is static, so every instance shares it. Render-mode flags on SixKh5BayonetModel are set
 * just before drawing and cleared right after.
 */
package syvilor.client.renderer.melee;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.LeanClientData;
import syvilor.client.model.melee.SixKh5BayonetModel;
import syvilor.client.model.weapon.melee.SixKh5ArmAnimatable;
import syvilor.client.model.weapon.melee.SixKh5FppArmModel;
import syvilor.client.model.weapon.melee.SixKh5IconAnimatable;
import syvilor.client.model.weapon.melee.SixKh5IconModel;
import syvilor.items.ModItems;
import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SixKh5BayonetRenderer extends GeoItemRenderer<SixKh5BayonetItem> {

    // ── Gun sway state ──
    private static final float[] targetX = {0f, 0f}, targetY = {0f, 0f};
    /**
     * Each array has two slots, and first person only reads and writes slot 0. resetSway and
     * onDraw clear or set both slots.
     */
    private static final float[] swayX = {0f, 0f}, swayY = {0f, 0f};
    private static final float[] velX = {0f, 0f}, velY = {0f, 0f};
    /**
     * NaN marks "no previous sample", which makes the next updateSway call store the angles and
     * skip the spring step.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN}, lastPitch = {Float.NaN, Float.NaN};
    /**
     * One updateSway step for a 10 degree yaw turn from rest: targetX = 0*0.90 - 10*0.15 = -1.5.
     * Then velX = -0.12*(0 - -1.5) - 0.50*0 = -0.18, so swayX becomes -0.18. The target then
     * shrinks by 10% each later step unless the mouse keeps moving. Both target and sway are
     * clamped to plus or minus 10.
     */
    private static final float INPUT_SCALE = 0.15f, TARGET_DECAY = 0.90f, STIFFNESS = 0.12f, DAMPING = 0.50f, MAX_SWAY = 10f;

    // ── Breathing sway constants ──
    private static final float BREATH_FREQ = 0.22f;
    /**
     * The phase is t times 0.22 times 2π, with t = animTick/20. One full breath therefore spans
     * 1/0.22 ≈ 4.5 units of t, about 91 animTick steps.
     */
    private static final float BREATH_AMP = 1.5f;

    // ── Walk bob constants ──
    private static float walkSmooth = 0f;
    /**
     * Each render call moves walkSmooth 8% of the way toward the current walk target. This fades
     * the bob in and out instead of switching it on and off.
     */
    private static final float WALK_SMOOTH = 0.08f;
    private static final float WALK_FREQ = 3.2f;
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    // ── Strafe tilt ──
    private static float strafeSmooth = 0f;
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT = 4.0f;
    private static final float STRAFE_TRANS = 0.012f;

    // ── Forward/backward tilt ──
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT = 2f;
    private static final float FORWARD_TRANS = 0.008f;

    // ── Sprint lower ──
    private static float sprintSmooth = 0f;
    private static final float SPRINT_SMOOTH = 0f;
    private static final float SPRINT_LOWER_Y = -0.0f;
    private static final float SPRINT_TILT_X = 0.0f;
    private static final float SPRINT_TILT_Z = 0.0f;
    private static final float SPRINT_BOB_MULT = 0.0f;

    // ── FPP gun transform ──
    private static final float GUN_OFFSET_X = 0.00f;
    private static final float GUN_OFFSET_Y = 0.00f;
    private static final float GUN_OFFSET_Z = 0.0f;

    /**
     * Used by every context that is neither GUI nor third-person hand, such as ground and item
     * frames.
     */
    private static final float GROUND_POS_X = -1.4f;
    private static final float GROUND_POS_Y = 0.2f;
    private static final float GROUND_POS_Z = 1.5f;
    private static final float GROUND_ROT_Y = 0f;
    private static final float GROUND_ROT_X = 90f;
    private static final float GROUND_ROT_Z = -90f;
    private static final float GROUND_SCALE = 1.0f;

    // ── Arm renderers ──
    private static GeoItemRenderer<SixKh5ArmAnimatable> BEAR_ARM;
    private static GeoItemRenderer<SixKh5ArmAnimatable> USEC_ARM;

    /**
     * The wrapper ignores the stack it is given and renders a cached SIX_KH5_ARM_ANIM stack
     * instead, so the arm animates as its own item. That stack is created on the first render
     * call.
     */
    private static GeoItemRenderer<SixKh5ArmAnimatable> makeArmRenderer(SixKh5FppArmModel model) {
        return new GeoItemRenderer<>(model) {
            private ItemStack armStack;
            @Override
            public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                     MultiBufferSource buf, int light, int overlay) {
                if (armStack == null) armStack = new ItemStack(ModItems.SIX_KH5_ARM_ANIM.get());
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    private static void ensureArmRenderers() {
        // Checking one field is enough because both renderers are assigned together in the same
        // call. The two differ only in geometry and texture and share one animation file.
        if (BEAR_ARM != null) return;
        BEAR_ARM = makeArmRenderer(new SixKh5FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/6kh5.animation.json")
        ));
        USEC_ARM = makeArmRenderer(new SixKh5FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/6kh5.animation.json")
        ));
    }

    public SixKh5BayonetRenderer() { super(new SixKh5BayonetModel()); }

    // ── Icon renderer for GUI and other non-held contexts ──
    private static final GeoItemRenderer<SixKh5IconAnimatable> ICON_RENDERER = new GeoItemRenderer<>(new SixKh5IconModel()) {
        private ItemStack iconStack;
        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack ps,
                                 MultiBufferSource buf, int light, int overlay) {
            if (iconStack == null) {
                iconStack = new ItemStack(ModItems.SIX_KH5_ICON_ANIM.get());
            }
            // Scale down for FIXED context (item frames)
            if (ctx == ItemDisplayContext.FIXED) {
                ps.scale(0.2f, 0.2f, 0.2f);
            }
            super.renderByItem(iconStack, ctx, ps, buf, light, overlay);
        }
    };

    private static GeoItemRenderer<SixKh5ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        // With no character data, null is returned and first person draws the weapon without arms.
        // A BEAR side gets the BEAR arm, and every other side gets the USEC arm.
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Balanced by the pop before the early return for non-first-person contexts, or by the
        // final pop at the end of first person.
        poseStack.pushPose();

        // ═══ GUI / GROUND / 3RD PERSON ═══
        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND &&
                context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            if (context == ItemDisplayContext.GUI) {
                SixKh5BayonetModel.isGuiRender = true;
                poseStack.translate(4.7f, -3f, 0f);
                poseStack.mulPose(Axis.YP.rotationDegrees(0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(90f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(90f));
                float scale = 2f;
                poseStack.scale(scale, scale, scale);
            } else if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND ||
                    context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                SixKh5BayonetModel.isHeldRender = true;
                poseStack.translate(0.35f, 0.45f, 0.35f);
                poseStack.mulPose(Axis.XP.rotationDegrees(90f));
                poseStack.mulPose(Axis.YP.rotationDegrees(0f));
                poseStack.mulPose(Axis.ZP.rotationDegrees(-90f));
                float scale = 0.75f;
                poseStack.scale(scale, scale, scale);
            } else {
                // The ground/fixed branch also sets isGuiRender, just as the GUI branch does.
                SixKh5BayonetModel.isGuiRender = true;
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(GROUND_ROT_Z));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
            // Because the second term already covers GUI, this is true for every context except
            // third-person hands. Only held third person uses this renderer's own model.
            boolean isIconContext = (context == ItemDisplayContext.GUI) ||
                    (context != ItemDisplayContext.THIRD_PERSON_RIGHT_HAND &&
                            context != ItemDisplayContext.THIRD_PERSON_LEFT_HAND);
            if (isIconContext) {
                ICON_RENDERER.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            } else {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            }
            // Both flags are cleared whatever branch ran, so a later render of the shared model
            // does not inherit a stale mode.
            SixKh5BayonetModel.isGuiRender = false;
            SixKh5BayonetModel.isHeldRender = false;
            poseStack.popPose();
            return;
        }

        // ═══ FIRST PERSON ═══
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);

        poseStack.translate(-0.5f, -2.3f, -0.2f);
        poseStack.scale(1f, 1f, 1f);

        // adsFactor stays at 1, so every movement term below is applied at full strength. Only
        // sway slot 0 is used.
        float adsFactor = 1f;
        int slotIdx = 0;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            {
                // The spring advances one step per render call, not per game tick.
                updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
                // Sway is applied as a tiny shift (0.003 per degree), a roll at 40%, yaw, and
                // pitch. For example, swayX = 10 gives a 0.03 shift, 4° of roll and 10° of yaw.
                poseStack.translate(swayX[slotIdx] * 0.003f * adsFactor, swayY[slotIdx] * 0.003f * adsFactor, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f));
                poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx]));
                poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx]));

                float yawRad = (float) Math.toRadians(mc.player.getYRot());
                Vec3 vel = mc.player.getDeltaMovement();
                // Projects world velocity onto the player's axes using yaw. For yaw 0 and velocity
                // (0, 0, 0.1), forward = 0.1 and strafe = 0.
                float strafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
                float forward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));

                // Multiplying by 8 and clamping means a speed of 0.125 per tick already gives full
                // tilt. Each render then eases 10% toward that target.
                strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(strafe * 8f, -1f, 1f));
                forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));
                poseStack.translate(strafeSmooth * STRAFE_TRANS * adsFactor, 0f, -forwardSmooth * FORWARD_TRANS * adsFactor);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT * adsFactor));
                poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT * adsFactor));

                boolean sprinting = mc.player.isSprinting();
                sprintSmooth = Mth.lerp(SPRINT_SMOOTH, sprintSmooth, sprinting ? 1f : 0f);

                // This is the walk distance covered in the last tick. Multiplying by 20 and
                // clamping means a delta of 0.05 or more counts as full walking.
                float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
                float walkTarget = Mth.clamp(walkDelta * 20f, 0f, 1f);
                walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, walkTarget);

                // Blends the bob multiplier from 1 at sprintSmooth 0 to SPRINT_BOB_MULT at
                // sprintSmooth 1.
                float sprintBobMult = 1f + sprintSmooth * (SPRINT_BOB_MULT - 1f);
                // Interpolating walk distance with the partial tick keeps the bob phase smooth
                // between ticks. The X bob runs at 1.5 times the Y frequency.
                float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
                float phase = interpWalkDist * WALK_FREQ;
                float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth * sprintBobMult * adsFactor;
                float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth * sprintBobMult * adsFactor;
                // wY shifts the model by 0.01 per unit, and wX shifts it by 0.03 per unit and also
                // rolls it by wX degrees. At full walk with sin = 1, wY = 4 gives a 0.04 rise.
                poseStack.translate(wX * 0.03f, wY * 0.01f, 0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(wX));
                poseStack.translate(0f, sprintSmooth * SPRINT_LOWER_Y, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(sprintSmooth * SPRINT_TILT_X));
                poseStack.mulPose(Axis.ZP.rotationDegrees(sprintSmooth * SPRINT_TILT_Z));

                float t = SixKh5BayonetModel.animTick / 20f;
                float bY = (float) Math.sin(t * BREATH_FREQ * 2f * Mth.PI) * BREATH_AMP * adsFactor;
                // The X breath runs at 0.62 times the Y frequency with a 1.1 rad offset and 30%
                // amplitude, so the two axes rarely peak together.
                float bX = (float) Math.sin(t * BREATH_FREQ * 2f * Mth.PI * 0.62f + 1.1f) * BREATH_AMP * 0.3f * adsFactor;
                poseStack.translate(bX * 0.008f, bY * 0.008f, 0f);
                poseStack.mulPose(Axis.XP.rotationDegrees(bY));
                poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

                float lean = LeanClientData.getRenderSmooth(partial);
                // Tiny lean values are skipped, so a centred lean adds no transform.
                if (Math.abs(lean) > 0.001f) {
                    poseStack.translate(-lean * 0.05f, lean * 0.012f, 0f);
                    poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
                }
            }
        }

        // This applies even when there is no player. At retract = 1 the model drops 0.08, moves
        // 0.35 along Z and pitches -90°.
        float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev,
                ClientFirearmHandler.wallRetract);
        if (retract > 0.001f) {
            poseStack.translate(0f, -retract * 0.08f, retract * 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
        }

        // Unlike retract, this value is read directly with no partial-tick interpolation.
        float jls = ClientFirearmHandler.jumpLandSway;
        if (Math.abs(jls) > 0.001f) {
            poseStack.translate(0f, jls * 0.008f, jls * 0.004f);
            poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
        }
        float lr = ClientFirearmHandler.landingRoll;
        if (Math.abs(lr) > 0.001f) poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));

        float fs = ClientFirearmHandler.fallSway;
        if (Math.abs(fs) > 0.001f) {
            // The three axes and the roll use different frequencies and phases, so the fall jitter
            // does not repeat in a simple pattern.
            double ft = (ClientAnimClock.tick + partial) * 0.08;
            poseStack.translate(
                (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.03f,
                (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.02f,
                (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
        }

        // The inner push keeps anything the weapon render leaves on the stack from affecting the
        // arm, which is drawn from the same sway-adjusted pose.
        poseStack.pushPose();
        poseStack.translate(0f, 0f, 0f);
        // The first-person flag is set only around this draw and is not raised for the arm draw.
        SixKh5BayonetModel.isFppRender = true;
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        SixKh5BayonetModel.isFppRender = false;
        poseStack.popPose();

        GeoItemRenderer<SixKh5ArmAnimatable> arm = getArmRenderer();
        if (arm != null) {
            poseStack.pushPose();
            // The arm wrapper receives the weapon stack but renders its own arm stack in its
            // place.
            arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    /**
     * Setting lastYaw/lastPitch back to NaN makes the next updateSway call only store the angles.
     * This avoids a jump from a stale view direction.
     */
    public static void resetSway() {
        for (int i = 0; i < 2; i++) {
            swayX[i] = swayY[i] = velX[i] = velY[i] = targetX[i] = targetY[i] = 0f;
            lastYaw[i] = lastPitch[i] = Float.NaN;
        }
        sprintSmooth = forwardSmooth = strafeSmooth = walkSmooth = 0f;
    }

    /**
     * After the reset, sway is offset to X 3 and Y -20. The first updateSway call only stores the
     * angles, so -20 shows for one frame. On the next call velY = -0.12*(-20 - target) ≈ 2.4, so
     * swayY is clamped to -10 and then springs back toward the target.
     */
    public static void onDraw() {
        resetSway();
        for (int i = 0; i < 2; i++) {
            swayX[i] = 3f;
            swayY[i] = -20f;
        }
    }

    private static void updateSway(int i, float yaw, float pitch) {
        if (Float.isNaN(lastYaw[i])) { lastYaw[i] = yaw; lastPitch[i] = pitch; return; }
        // wrapDegrees keeps a turn across the yaw seam small, so going from 179 to -179 gives dy =
        // 2 rather than -358. Pitch is not wrapped.
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]), dp = pitch - lastPitch[i];
        lastYaw[i] = yaw; lastPitch[i] = pitch;
        // The target moves opposite to the mouse delta, so the weapon lags behind the turn.
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        // Velocity is updated before position in each step, and position is clamped to MAX_SWAY
        // after adding velocity.
        velX[i] += (-STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i]);
        velY[i] += (-STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i]);
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay, float partialTick) {
        // Forwards to the base implementation with a fixed partial tick of 0, discarding the
        // caller's value.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
