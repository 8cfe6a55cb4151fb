/*
 * Draws a ground loot entity as its item stood upright, 0.3 up and 0.2 back from the origin at
 * 0.75 scale. While physics is active, the item spins on Z by an amount taken from how far the
 * entity moved since the previous render. Per-entity spin state lives in a static map keyed by
 * entity id, shared by every renderer instance. After the item is drawn, the base entity renderer
 * runs.
 */
package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.entity.GroundLootEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GroundLootRenderer extends EntityRenderer<GroundLootEntity> {

    /**
     * Each array holds current spin, previous spin, and the last seen x, y and z.
     */
    private static final Map<Integer, float[]> spinTracker = new HashMap<>();

    public GroundLootRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.15f;
    }

    @Override
    public void render(GroundLootEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        ItemStack stack = entity.getItem();
        if (stack.isEmpty()) return;

        float ex = (float) entity.getX();
        float ey = (float) entity.getY();
        float ez = (float) entity.getZ();

        // A new entry starts at the current position, so the first frame measures zero movement.
        float[] spin = spinTracker.computeIfAbsent(entity.getId(),
                k -> new float[]{0.0f, 0.0f, ex, ey, ez});

        // The old spin is saved before it is updated so the lerp below runs from last frame's
        // value to this one.
        spin[1] = spin[0];

        float dx = ex - spin[2];
        float dy = ey - spin[3];
        float dz = ez - spin[4];
        float hDist     = Mth.sqrt(dx * dx + dz * dz);
        // Vertical movement only adds spin while the item is airborne
        float totalDist = Mth.sqrt(dx * dx + dy * dy + dz * dz);

        // The stored position is updated before the branch, so the next frame measures only new
        // movement.
        spin[2] = ex;
        spin[3] = ey;
        spin[4] = ez;

        if (entity.isPhysicsActive()) {
            // Airborne or rising: 400 degrees per block of 3D travel, so 0.05 blocks adds 20.
            // Sliding on the ground: 500 per block of horizontal travel, so 0.01 adds 5. Otherwise
            // the angle shrinks by 0.8 each frame, so 100 becomes 80 and then 64.
            if (!entity.onGround() || dy > 0.001f) {
                spin[0] += totalDist * 400.0f;
            } else if (hDist > 0.0005f) {
                spin[0] += hDist * 500.0f;
            } else {
                spin[0] *= 0.8f;
            }
        }

        float interpolatedSpin = Mth.lerp(partialTick, spin[1], spin[0]);

        poseStack.pushPose();

        // Offset the item from the entity origin
        poseStack.translate(0.0, 0.3, -0.2);

        // Stand the 2D item upright
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0f));

        // Spin the 2D plane on the Z axis
        if (entity.isPhysicsActive()) {
            // With physics inactive the spin is neither advanced nor applied, so the item lies at
            // its unrotated upright pose.
            poseStack.mulPose(Axis.ZP.rotationDegrees(interpolatedSpin));
        }

        poseStack.scale(0.75f, 0.75f, 0.75f);

        // The entity id is passed as the seed, giving each ground item a stable model variant.
        Minecraft.getInstance().getItemRenderer().renderStatic(
                stack,
                ItemDisplayContext.FIXED,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                poseStack,
                bufferSource,
                entity.level(),
                entity.getId()
        );

        poseStack.popPose();

        super.render(entity, yaw, partialTick, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation getTextureLocation(GroundLootEntity entity) {
        return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
    }
}
