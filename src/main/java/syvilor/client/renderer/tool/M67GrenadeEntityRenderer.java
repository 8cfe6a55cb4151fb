/*
 * Draws a thrown M67 grenade entity through GeckoLib, shrunk to 8% of model size. While its
 * squared speed is above 1.0e-4 it tumbles around yaw and pitch; once nearly still it only turns
 * slowly around yaw. Push/pop keeps these transforms local to this entity.
 */
package syvilor.client.renderer.tool;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.tool.M67GrenadeEntityModel;
import syvilor.entity.M67GrenadeProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class M67GrenadeEntityRenderer extends GeoEntityRenderer<M67GrenadeProjectile> {
    public M67GrenadeEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new M67GrenadeEntityModel());
        this.shadowRadius = 0.15F;
    }

    @Override
    public void render(M67GrenadeProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        float s = 0.08f;
        poseStack.scale(s, s, s);
        Vec3 vel = entity.getDeltaMovement();
        // Time in ticks plus partialTick keeps rotation smooth between ticks. At t = 2.5, flight
        // gives 300° of yaw and 175° of pitch.
        float t = entity.tickCount + partialTick;
        if (vel.lengthSqr() > 1.0e-4) {
            poseStack.mulPose(Axis.YP.rotationDegrees(t * 120.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(t * 70.0f));
        } else {
            // Once resting, the spin drops to 30° per tick, a quarter of the in-flight yaw rate.
            poseStack.mulPose(Axis.YP.rotationDegrees(t * 30.0f));
        }

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
