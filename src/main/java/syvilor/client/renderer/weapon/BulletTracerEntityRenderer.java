/*
 * Draws a flying bullet as a GeckoLib model, scaled by camera distance, followed by an orange
 * glowing rod trail behind it. Both parts fade with a smoothstep of camera distance: the model
 * grows in between 1 and 2 blocks and the trail fades in between 5 and 10 blocks. Model and trail
 * share the entity's own yaw and pitch through flightAngles, so the trail stays aligned with the
 * model. The trail is built directly from vertices as 28 tapering segments.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.BulletTracerModel;
import syvilor.entity.BulletTracerEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * Renders BulletTracerEntity as the actual flying bullet + short orange glow trail.
 */
public class BulletTracerEntityRenderer extends GeoEntityRenderer<BulletTracerEntity> {

    private static final float SCALE = 0.55f;
    // Model fades out as the camera gets close.
    private static final double MODEL_FADE_START = 1.0;
    private static final double MODEL_FADE_END   = 2.0;

    private static final float TRAIL_LENGTH          = 7.0f;
    private static final float TRAIL_START_HALF_WIDTH = 0.18f;
    private static final float TRAIL_END_HALF_WIDTH   = 0.05f;
    private static final int   TRAIL_SEGMENTS          = 28;
    private static final int   TRAIL_PEAK_ALPHA        = 235;
    // Trail fades in as the camera distance grows from start to end.
    private static final double TRAIL_FADE_START = 5.0;
    private static final double TRAIL_FADE_END   = 10.0;

    public BulletTracerEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new BulletTracerModel());
        this.shadowRadius = 0.0f;
    }

    @Override
    public boolean shouldRender(BulletTracerEntity entity, Frustum camera,
                                double camX, double camY, double camZ) {
        // Always true, so frustum culling is skipped and the trail, which reaches about 7.45 units
        // behind the entity, is still drawn when the entity's own box is out of view.
        return true;
    }

    @Override
    public void render(BulletTracerEntity entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        double dSq = entity.distanceToSqr(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
        // Smoothstep fade: at 1.5 blocks mt = 0.5 and modelAlpha = 0.25 * 2 = 0.5. The alpha
        // scales the model size rather than its opacity, and an early return here also skips the
        // trail.
        float mt = (float) Mth.clamp((Math.sqrt(dSq) - MODEL_FADE_START) / (MODEL_FADE_END - MODEL_FADE_START), 0.0, 1.0);
        float modelAlpha = mt * mt * (3.0f - 2.0f * mt); // smoothstep
        if (modelAlpha <= 0.01f) return;

        poseStack.pushPose();
        poseStack.scale(SCALE * modelAlpha, SCALE * modelAlpha, SCALE * modelAlpha);
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();

        renderGlowTrail(entity, poseStack, bufferSource);
    }

    @Override
    public RenderType getRenderType(BulletTracerEntity animatable, ResourceLocation texture,
                                    @Nullable MultiBufferSource bufferSource, float partialTick) {
        // Translucent and emissive, so the bullet model is drawn full-bright whatever the light
        // level.
        return RenderType.entityTranslucentEmissive(texture);
    }

    private void renderGlowTrail(BulletTracerEntity entity, PoseStack poseStack,
                                MultiBufferSource bufferSource) {
        double dSq = entity.distanceToSqr(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());
        // At 7.5 blocks ft = 0.5, which gives trailAlpha = 0.5. The trail is fully faded in from
        // 10 blocks on.
        float ft = (float) Mth.clamp((Math.sqrt(dSq) - TRAIL_FADE_START) / (TRAIL_FADE_END - TRAIL_FADE_START), 0.0, 1.0);
        float trailAlpha = ft * ft * (3.0f - 2.0f * ft); // smoothstep
        if (trailAlpha <= 0.01f) return;

        float[] ang = flightAngles(entity);
        poseStack.pushPose();
        // The same yaw-then-pitch rotations as applyRotations, in an unscaled pose, so the trail
        // length is in world units along local -Z.
        poseStack.mulPose(Axis.YP.rotationDegrees(ang[0]));
        poseStack.mulPose(Axis.XP.rotationDegrees(ang[1]));

        // The lightning render type takes colored vertices without a texture, four per face.
        VertexConsumer vc = bufferSource.getBuffer(RenderType.lightning());
        Matrix4f mat = poseStack.last().pose();

        float zStart = -0.45f; // render just behind the projectile's tail
        // Runs from the far tail (i = 28) toward the bullet. At the tail, nearT = 1 gives z =
        // -7.45, half-width max(0.05, 0.18 * 0.15) = 0.05 and alpha 235 * 0.1 = 23 at full fade.
        // At the bullet end, farT = 0 gives half-width 0.18 and alpha 235.
        for (int i = TRAIL_SEGMENTS; i >= 1; i--) {
            float nearT = i / (float) TRAIL_SEGMENTS;
            float farT  = (i - 1) / (float) TRAIL_SEGMENTS;

            float zNear = zStart - TRAIL_LENGTH * nearT;
            float zFar  = zStart - TRAIL_LENGTH * farT;

            float wNear = Math.max(0.05f, TRAIL_START_HALF_WIDTH * (1.0f - 0.85f * nearT));
            float wFar  = Math.max(0.05f, TRAIL_START_HALF_WIDTH * (1.0f - 0.85f * farT));

            int aNear = (int) (TRAIL_PEAK_ALPHA * (1.0f - 0.9f * nearT) * trailAlpha);
            int aFar  = (int) (TRAIL_PEAK_ALPHA * (1.0f - 0.9f * farT)  * trailAlpha);

            emitRodSegment(vc, mat, zNear, zFar, wNear, wFar, aNear, aFar);
        }

        poseStack.popPose();
    }

    /**
     * Emits the top, bottom, left and right faces of a square tube section between the two depths,
     * in one fixed orange color. Alpha and half-width are interpolated from near to far.
     */
    private static void emitRodSegment(VertexConsumer vc, Matrix4f mat,
                                       float zNear, float zFar,
                                       float wNear, float wFar,
                                       int aNear, int aFar) {
        vc.addVertex(mat, -wNear,  wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat,  wNear,  wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat,  wFar,   wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);
        vc.addVertex(mat, -wFar,   wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);

        vc.addVertex(mat, -wNear, -wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat, -wFar,  -wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);
        vc.addVertex(mat,  wFar,  -wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);
        vc.addVertex(mat,  wNear, -wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);

        vc.addVertex(mat, -wNear,  wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat, -wNear, -wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat, -wFar,  -wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);
        vc.addVertex(mat, -wFar,   wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);

        vc.addVertex(mat,  wNear, -wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat,  wNear,  wNear, zNear).setColor(0xFF, 0x60, 0x1A, aNear);
        vc.addVertex(mat,  wFar,   wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);
        vc.addVertex(mat,  wFar,  -wFar,  zFar ).setColor(0xFF, 0x60, 0x1A, aFar);
    }

    /**
     * Index 0 is yaw and index 1 is negated pitch, in degrees, matching the XP rotation direction
     * used by both callers.
     */
    private static float[] flightAngles(BulletTracerEntity entity) {
        float pitch = entity.getXRot();
        float yaw   = entity.getYRot();
        float[] ang = new float[2];
        ang[0] = yaw;
        ang[1] = -pitch;
        return ang;
    }

    @Override
    protected void applyRotations(BulletTracerEntity entity, PoseStack poseStack,
                                  float ageInTicks, float rotationYaw, float partialTick, float scale) {
        float[] ang = flightAngles(entity);
        poseStack.mulPose(Axis.YP.rotationDegrees(ang[0]));
        poseStack.mulPose(Axis.XP.rotationDegrees(ang[1]));
    }
}
