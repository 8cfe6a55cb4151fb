/*
 * Draws the MP-133 shotgun in every display context: a fixed placement for the GUI, another for
 * the third-person hand, a third for all other contexts, and layered motion in first person.
 * Around each draw it sets static flags and the current stack on MP133ItemModel and clears the
 * flags afterwards, since the model reads them while drawing. First person transforms the pose in
 * a fixed order: base offset, view sway, movement tilt, walk bob, breathing and lean, then wall
 * retract, jump-land sway, landing roll and fall shake. The gun and then the character's arms are
 * drawn from that pose. Sway and smoothing state is static, so all instances share it, and it
 * advances once per first-person draw.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.LeanClientData;
import syvilor.client.model.weapon.mp133.MP133ArmAnimatable;
import syvilor.client.model.weapon.mp133.MP133FppArmModel;
import syvilor.client.model.weapon.mp133.MP133ItemModel;
import syvilor.items.ModItems;
import syvilor.items.firearm.MP133Item;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the MP-133 with {@link MP133ItemModel}; first person adds the BEAR or USEC arms from
 * {@link MP133FppArmModel}.
 *
 * <p>The model reads static render flags and the current stack from {@link MP133ItemModel}, so
 * they are set before every draw and cleared in a finally block. First person draws the gun model
 * and the first-person arms, moved by the same sway, walk bob, breathing, lean, wall retract and
 * landing motion as the other first-person renderers. The GUI, the hand in third person and every
 * other context each have their own placement.
 */
public class MP133ItemRenderer extends GeoItemRenderer<MP133Item> {

    // ── Gun sway state (index is the slot; renderByItem only uses slot 0) ──
    private static final float[] targetX = {0f, 0f}, targetY = {0f, 0f};
    /**
     * Current sway in degrees per slot, clamped to ±MAX_SWAY. swayX drives the sideways shift, the
     * roll and the yaw in renderByItem; swayY drives the vertical shift and the pitch.
     */
    private static final float[] swayX = {0f, 0f}, swayY = {0f, 0f};
    /**
     * Spring velocity per slot, in degrees per call. It carries over between calls, so the sway
     * overshoots and settles instead of snapping to the target.
     */
    private static final float[] velX = {0f, 0f}, velY = {0f, 0f};
    /**
     * NaN means there is no previous view angle, so the next update only seeds it.
     */
    private static final float[] lastYaw = {Float.NaN, Float.NaN};
    private static final float[] lastPitch = {Float.NaN, Float.NaN};

    /**
     * Degrees of sway target per degree of view turn, with the sign flipped. A 20 degree yaw
     * change in one call moves targetX by -3.
     */
    private static final float INPUT_SCALE = 0.15f;
    /**
     * Applied once per call, so with no further turning a target of -3 falls to about -1.05 after
     * ten calls (0.9^10 ≈ 0.35).
     */
    private static final float TARGET_DECAY = 0.90f;
    private static final float STIFFNESS = 0.12f;
    private static final float DAMPING = 0.50f;
    /**
     * Caps both the target and the sway itself, so one sharp flick can never swing the gun past 10
     * degrees on either axis.
     */
    private static final float MAX_SWAY = 10f;

    /**
     * Breaths per second, because t in renderByItem is in seconds; 0.22 gives one cycle about
     * every 4.5 seconds.
     */
    private static final float BREATH_FREQ = 0.22f;
    /**
     * Peak breathing pitch in degrees. The roll term uses 0.3 of it, so at most 0.45 degrees.
     */
    private static final float BREATH_AMP = 1.5f;

    /**
     * Smoothed walk intensity in [0, 1], shared by all instances. It scales the bob, so starting
     * and stopping fade the bob in and out instead of cutting it.
     */
    private static float walkSmooth = 0f;
    private static final float WALK_SMOOTH = 0.08f;
    /**
     * Radians of bob phase per unit of walkDist. The vertical bob repeats every 2π/3.2, about 1.96
     * units of walk distance.
     */
    private static final float WALK_FREQ = 3.2f;
    /**
     * Used as degrees of roll for X and, after scaling by 0.01, as lift for Y. At full walk the
     * gun rises and falls by up to 0.04.
     */
    private static final float WALK_AMP_Y = 4.0f;
    private static final float WALK_AMP_X = 0.8f;

    /**
     * Smoothed sideways speed in [-1, 1], eased toward the clamped strafe value on every
     * first-person draw.
     */
    private static float strafeSmooth = 0f;
    private static final float STRAFE_SMOOTH = 0.10f;
    private static final float STRAFE_TILT = 4.0f;
    /**
     * At full strafe the gun shifts 0.012 along X and rolls 4 degrees.
     */
    private static final float STRAFE_TRANS = 0.012f;

    /**
     * Smoothed forward speed in [-1, 1]. Moving backwards gives negative values, which reverse the
     * tilt and shift.
     */
    private static float forwardSmooth = 0f;
    private static final float FORWARD_SMOOTH = 0.08f;
    private static final float FORWARD_TILT = 2.0f;
    private static final float FORWARD_TRANS = 0.008f;

    /**
     * Offset for the gun model alone. It is applied inside the gun's own push, so the arms never
     * receive it.
     */
    private static final float GUN_OFFSET_X = 0f;
    private static final float GUN_OFFSET_Y = 0f;
    private static final float GUN_OFFSET_Z = 0f;

    // ── Placement per display context ──
    private static final float GUI_POS_X = 0.5f;
    /**
     * GUI placement: shifted half a unit along X and turned 90 degrees about Y, at full scale.
     */
    private static final float GUI_POS_Y = 0.0f;
    private static final float GUI_POS_Z = 0.0f;
    private static final float GUI_ROT_Y = 90f;
    private static final float GUI_SCALE = 1.0f;

    /**
     * Third-person hand placement: half a unit on every axis at half scale, with no rotation.
     */
    private static final float TPP_POS_X = 0.5f;
    private static final float TPP_POS_Y = 0.5f;
    private static final float TPP_POS_Z = 0.5f;
    private static final float TPP_SCALE = 0.5f;

    /**
     * Used for every context that is neither GUI, third-person hand nor first person. It turns the
     * gun 135 degrees about Y and tilts it -15 about X, at half scale.
     */
    private static final float GROUND_POS_X = 0.5f;
    private static final float GROUND_POS_Y = 0.3f;
    private static final float GROUND_POS_Z = 0.5f;
    private static final float GROUND_ROT_Y = 135f;
    private static final float GROUND_ROT_X = -15f;
    private static final float GROUND_SCALE = 0.5f;

    /**
     * Built on first use by ensureArmRenderers. Both renderers share one animation file.
     */
    private static GeoItemRenderer<MP133ArmAnimatable> BEAR_ARM;
    /**
     * Both fields stay null until getArmRenderer first finds a loaded character.
     */
    private static GeoItemRenderer<MP133ArmAnimatable> USEC_ARM;

    /**
     * Wraps an arm model in a renderer that always draws its own arm-animation item, so the gun
     * stack passed in never reaches the arm model.
     */
    private static GeoItemRenderer<MP133ArmAnimatable> makeArmRenderer(MP133FppArmModel m) {
        return new GeoItemRenderer<>(m) {
            private ItemStack armStack;
            @Override public void renderByItem(ItemStack stack, ItemDisplayContext ctx,
                                               PoseStack ps, MultiBufferSource buf, int light, int overlay) {
                // Draws a fixed arm-animation stack whatever stack is passed in. That stack is
                // created once per renderer.
                if (armStack == null) armStack = new ItemStack(ModItems.MP133_ARM_ANIM.get());
                super.renderByItem(armStack, ctx, ps, buf, light, overlay);
            }
        };
    }

    /**
     * Called only from getArmRenderer, after a character has been found, so the arm models are
     * built only once a character exists.
     */
    private static void ensureArmRenderers() {
        // Both fields are always set together, so checking one is enough.
        if (BEAR_ARM != null) return;
        // BEAR arms use the BEAR uniform geometry and texture. The animation path is the same
        // mp133 file as the USEC arms below.
        BEAR_ARM = makeArmRenderer(new MP133FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/bear/bearstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/bear/bearstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/mp133.animation.json")));
        USEC_ARM = makeArmRenderer(new MP133FppArmModel(
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/arm/usec/usecstandard.geo.json"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "textures/model/uniform/usec/usecstandard.png"),
                ResourceLocation.fromNamespaceAndPath("syvilor",
                        "animations/weapon/mp133.animation.json")));
    }

    /**
     * Returns null when there is no character. Every side other than BEAR gets the USEC arms.
     */
    private static GeoItemRenderer<MP133ArmAnimatable> getArmRenderer() {
        CharacterData ch = ClientPlayerData.getCharacter();
        // With no character loaded, the arms are skipped and only the gun is drawn.
        if (ch == null) return null;
        ensureArmRenderers();
        return ch.getSide() == CharacterSide.BEAR ? BEAR_ARM : USEC_ARM;
    }

    public MP133ItemRenderer() {
        // One gun model per renderer instance. The flags it reads are static, so they are shared
        // across instances.
        super(new MP133ItemModel());
    }

    /**
     * Splits on display context: other contexts get a fixed placement and return early, while
     * first person stacks its motion layers and draws the gun and then the arms. On a normal
     * return the pose stack is left as it was found.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // The model reads the stack for its magazine bones.
        MP133ItemModel.currentStack = stack;
        // Matched by the pop before the early return and by the final pop at the end of the
        // method.
        poseStack.pushPose();

        // Both hands count as first person, and only they reach the motion code below.
        if (context != ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                && context != ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            if (context == ItemDisplayContext.GUI) {
                // Frozen icon pose, on the model's own GUI animation state.
                MP133ItemModel.isGuiRender = true;
                poseStack.translate(GUI_POS_X, GUI_POS_Y, GUI_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GUI_ROT_Y));
                poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
            } else if (context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                    || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND) {
                // Cleared in the finally block below together with the GUI flag.
                MP133ItemModel.isHeldRender = true;
                poseStack.translate(TPP_POS_X, TPP_POS_Y, TPP_POS_Z);
                poseStack.scale(TPP_SCALE, TPP_SCALE, TPP_SCALE);
            } else {
                // Dropped, item frame and head: no flag, so the model keeps its world scale.
                poseStack.translate(GROUND_POS_X, GROUND_POS_Y, GROUND_POS_Z);
                poseStack.mulPose(Axis.YP.rotationDegrees(GROUND_ROT_Y));
                poseStack.mulPose(Axis.XP.rotationDegrees(GROUND_ROT_X));
                poseStack.scale(GROUND_SCALE, GROUND_SCALE, GROUND_SCALE);
            }
            // The flag is set before this draw and reset after it even if drawing throws, since
            // the next item drawn may be in another context.
            try {
                super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            } finally {
                // The flags are static and shared, so none may stay set past this call.
                MP133ItemModel.isGuiRender = false;
                MP133ItemModel.isHeldRender = false;
            }
            poseStack.popPose();
            return;
        }

        // ═══ FIRST PERSON ═══
        float partial = Minecraft.getInstance().getTimer().getGameTimeDeltaPartialTick(true);
        // Base first-person offset, applied before any motion, so every later translate and rotate
        // acts in this shifted frame.
        poseStack.translate(-0.5f, -2.3f, -0.2f);

        // Only slot 0 of the sway arrays is updated or read here.
        int slotIdx = 0;
        Minecraft mc = Minecraft.getInstance();
        // Without a player, sway, movement tilt, walk bob, breathing and lean are skipped, while
        // wall retract and the landing motion below still apply.
        if (mc.player != null) {
            // Steps the spring once per render call, so its speed follows how often this is
            // drawn, not game ticks.
            updateSway(slotIdx, mc.player.getYRot(), mc.player.getXRot());
            // Each degree of sway shifts the gun by 0.003. The gun then rolls by 0.4 of the yaw
            // sway, yaws and pitches. With swayX at 5 it shifts 0.015, rolls 2 degrees and yaws 5.
            poseStack.translate(swayX[slotIdx] * 0.003f, swayY[slotIdx] * 0.003f, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(swayX[slotIdx] * 0.4f));
            poseStack.mulPose(Axis.YP.rotationDegrees(swayX[slotIdx]));
            poseStack.mulPose(Axis.XP.rotationDegrees(swayY[slotIdx]));

            float yawRad = (float) Math.toRadians(mc.player.getYRot());
            Vec3 vel = mc.player.getDeltaMovement();
            // Projects velocity onto the view. At yaw 0 the player faces +Z, so forward is vel.z
            // and strafe is vel.x.
            float strafe = (float) (vel.x * Math.cos(yawRad) + vel.z * Math.sin(yawRad));
            float forward = (float) (-vel.x * Math.sin(yawRad) + vel.z * Math.cos(yawRad));
            // Speed times 8 saturates at 0.125 per tick. Each call closes 10% of the gap for
            // strafe and 8% for forward. Example: at yaw 90 with vel.x = -0.1, forward is 0.1, the
            // target is 0.8, and forwardSmooth rises from 0 to 0.064 on the first call.
            strafeSmooth = Mth.lerp(STRAFE_SMOOTH, strafeSmooth, Mth.clamp(strafe * 8f, -1f, 1f));
            forwardSmooth = Mth.lerp(FORWARD_SMOOTH, forwardSmooth, Mth.clamp(forward * 8f, -1f, 1f));
            // Strafe shifts the gun along X and rolls it with the opposite sign. Forward motion
            // moves it along -Z and pitches it with the same sign.
            poseStack.translate(strafeSmooth * STRAFE_TRANS, 0.0f, -forwardSmooth * FORWARD_TRANS);
            poseStack.mulPose(Axis.ZP.rotationDegrees(-strafeSmooth * STRAFE_TILT));
            poseStack.mulPose(Axis.XP.rotationDegrees(forwardSmooth * FORWARD_TILT));

            // Walk distance gained over the last tick; times 20 it saturates at 0.05. walkSmooth
            // eases toward that by 8% per call, so standing still fades the bob out.
            float walkDelta = Math.abs(mc.player.walkDist - mc.player.walkDistO);
            walkSmooth = Mth.lerp(WALK_SMOOTH, walkSmooth, Mth.clamp(walkDelta * 20f, 0f, 1f));
            // The interpolated distance keeps the bob phase smooth between ticks.
            float interpWalkDist = Mth.lerp(partial, mc.player.walkDistO, mc.player.walkDist);
            float phase = interpWalkDist * WALK_FREQ;
            // The sideways term runs 1.5 times faster than the vertical one. With walkSmooth at 1
            // and a phase of π/2, wY is 4, lifting the gun 0.04, and wX is sin(3π/4)·0.8 ≈ 0.57, a
            // roll of 0.57 degrees and a shift of 0.017.
            float wY = (float) Math.sin(phase) * WALK_AMP_Y * walkSmooth;
            float wX = (float) Math.sin(phase * 1.5f) * WALK_AMP_X * walkSmooth;
            poseStack.translate(wX * 0.03f, wY * 0.01f, 0.0f);
            poseStack.mulPose(Axis.ZP.rotationDegrees(wX));

            // t is in seconds; the X term runs at 0.62 of the rate with a 1.1 rad offset, so the
            // two axes drift apart.
            float t = (ClientAnimClock.tick + partial) / 20f;
            // bY peaks at 1.5 degrees of pitch and 0.012 of lift, once every 4.5 seconds or so; bX
            // peaks at 0.45.
            float bY = (float) Math.sin(t * BREATH_FREQ * ((float) Math.PI * 2f)) * BREATH_AMP;
            float bX = (float) Math.sin(t * BREATH_FREQ * ((float) Math.PI * 2f) * 0.62f + 1.1f)
                    * BREATH_AMP * 0.3f;
            poseStack.translate(bX * 0.008f, bY * 0.008f, 0.0f);
            poseStack.mulPose(Axis.XP.rotationDegrees(bY));
            poseStack.mulPose(Axis.ZP.rotationDegrees(bX));

            // The lean value is already interpolated for this frame. At a lean of 1 the gun moves
            // -0.05 on X and 0.012 up and rolls -1.5 degrees; values near zero skip both
            // transforms.
            float lean = LeanClientData.getRenderSmooth(partial);
            if (Math.abs(lean) > 0.001f) {
                poseStack.translate(-lean * 0.05f, lean * 0.012f, 0.0f);
                poseStack.mulPose(Axis.ZP.rotationDegrees(-lean * 1.5f));
            }
        }

        // Interpolated between ticks. At full retract the gun drops 0.08, moves 0.35 along +Z and
        // pitches 90 degrees.
        float retract = Mth.lerp(partial, ClientFirearmHandler.wallRetractPrev, ClientFirearmHandler.wallRetract);
        // Below 0.001 nothing is applied. At a retract of 0.5 the gun drops 0.04, moves 0.175
        // along +Z and pitches -45 degrees.
        if (retract > 0.001f) {
            poseStack.translate(0.0f, -retract * 0.08f, retract * 0.35f);
            poseStack.mulPose(Axis.XP.rotationDegrees(-retract * 90f));
        }

        // Read without partial-tick interpolation, unlike the wall retract. A value of 5 lifts the
        // gun 0.04, moves it 0.02 along +Z and pitches it 6 degrees.
        float jls = ClientFirearmHandler.jumpLandSway;
        if (Math.abs(jls) > 0.001f) {
            poseStack.translate(0.0f, jls * 0.008f, jls * 0.004f);
            poseStack.mulPose(Axis.XP.rotationDegrees(jls * 1.2f));
        }

        // Landing roll is applied as 0.6 degrees per unit, also without interpolation.
        float lr = ClientFirearmHandler.landingRoll;
        if (Math.abs(lr) > 0.001f) {
            poseStack.mulPose(Axis.ZP.rotationDegrees(lr * 0.6f));
        }

        float fs = ClientFirearmHandler.fallSway;
        if (Math.abs(fs) > 0.001f) {
            // Each axis uses a different frequency and phase, so the fall shake does not look
            // periodic.
            double ft = (ClientAnimClock.tick + partial) * 0.08;
            // ft advances 0.08 per tick, so the X term repeats about every 34 ticks (2π / 0.184).
            // At a fallSway of 1 the shake reaches 0.03 on X, 0.02 on Y, 0.015 on Z and 0.15
            // degrees of roll.
            poseStack.translate(
                    (float) Math.sin(ft * 2.3 + 0.7) * fs * 0.030f,
                    (float) Math.sin(ft * 1.9 + 1.1) * fs * 0.020f,
                    (float) Math.sin(ft * 3.1 + 2.3) * fs * 0.015f);
            poseStack.mulPose(Axis.ZP.rotationDegrees((float) Math.sin(ft * 2.5) * fs * 0.15f));
        }

        // This inner push keeps GUN_OFFSET on the gun only. The pop below returns to the shared
        // moved pose for the arms.
        poseStack.pushPose();
        poseStack.translate(GUN_OFFSET_X, GUN_OFFSET_Y, GUN_OFFSET_Z);
        // Set only around the gun draw, so the arms are drawn with the first-person flag cleared.
        MP133ItemModel.isFppRender = true;
        try {
            super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        } finally {
            MP133ItemModel.isFppRender = false;
        }
        poseStack.popPose();

        // The arms start from the same swayed pose as the gun, without GUN_OFFSET.
        GeoItemRenderer<MP133ArmAnimatable> arm = getArmRenderer();
        // The arms use the same packed light and overlay as the gun.
        if (arm != null) {
            poseStack.pushPose();
            // The arm renderer replaces this stack with its own arm-animation stack.
            arm.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
            poseStack.popPose();
        }

        // Closes the push made at the start of the method.
        poseStack.popPose();
    }

    /**
     * Advances one slot's damped spring from the change in view angles since the previous call.
     * All its state lives in the static arrays, so every instance shares it.
     */
    private static void updateSway(int i, float yaw, float pitch) {
        // The first sample only records angles, so an accumulated turn never kicks
        // the spring.
        if (Float.isNaN(lastYaw[i])) {
            lastYaw[i] = yaw;
            lastPitch[i] = pitch;
            return;
        }
        // Wrapping keeps a turn across ±180 small. Pitch stays within ±90, so it needs no wrap.
        float dy = Mth.wrapDegrees(yaw - lastYaw[i]);
        float dp = pitch - lastPitch[i];
        // Stored before the spring step, so the next call measures only the turn made after this
        // one.
        lastYaw[i] = yaw;
        lastPitch[i] = pitch;
        // The target moves opposite to the turn, loses 10% per call and is capped at ±10.
        targetX[i] = Mth.clamp(targetX[i] * TARGET_DECAY - dy * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        targetY[i] = Mth.clamp(targetY[i] * TARGET_DECAY - dp * INPUT_SCALE, -MAX_SWAY, MAX_SWAY);
        // Damped spring: pulled toward the target by 0.12 of the gap, with half the velocity lost
        // each step.
        velX[i] += -STIFFNESS * (swayX[i] - targetX[i]) - DAMPING * velX[i];
        // Example: a turn from yaw 170 to -170 wraps to dy = 20. From rest this gives targetX -3,
        // velX -0.36 and swayX -0.36. With no further turn, the next call gives targetX -2.7, velX
        // about -0.46 and swayX about -0.82.
        velY[i] += -STIFFNESS * (swayY[i] - targetY[i]) - DAMPING * velY[i];
        swayX[i] = Mth.clamp(swayX[i] + velX[i], -MAX_SWAY, MAX_SWAY);
        swayY[i] = Mth.clamp(swayY[i] + velY[i], -MAX_SWAY, MAX_SWAY);
    }

    @Override
    protected void renderInGui(ItemDisplayContext transformType, PoseStack poseStack,
                               MultiBufferSource bufferSource, int packedLight, int packedOverlay,
                               float partialTick) {
        // GUI drawing always gets partial tick 0, so the frozen icon never moves.
        super.renderInGui(transformType, poseStack, bufferSource, packedLight, packedOverlay, 0f);
    }
}
