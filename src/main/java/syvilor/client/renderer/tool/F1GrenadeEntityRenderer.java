/*
 * Draws a thrown F1 grenade entity through GeckoLib, shrunk to 8% of model size and spun over
 * time. It uses a fast tumble around two axes while the projectile is moving and a slow yaw spin
 * once it has nearly stopped. The scale and rotation sit inside their own push/pop so they reach
 * only this entity's model.
 */
package syvilor.client.renderer.tool;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.tool.F1GrenadeEntityModel;
import syvilor.entity.F1GrenadeProjectile;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class F1GrenadeEntityRenderer extends GeoEntityRenderer<F1GrenadeProjectile> {
    public F1GrenadeEntityRenderer(EntityRendererProvider.Context context) {
        super(context, new F1GrenadeEntityModel());
        this.shadowRadius = 0.15F;
    }

    @Override
    public void render(F1GrenadeProjectile entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        float s = 0.08f;
        poseStack.scale(s, s, s);

        Vec3 vel = entity.getDeltaMovement();
        // Squared speed above 1.0e-4 (0.01 blocks per tick) counts as flying, and comparing
        // squares avoids a square root.
        boolean inFlight = vel.lengthSqr() > 1.0e-4;

        // Adding partialTick keeps the spin smooth between ticks. For example, tick 10 at partial
        // 0.5 gives t = 10.5, which is 1260° of yaw while in flight.
        float t = entity.tickCount + partialTick;

        if (inFlight) {
            poseStack.mulPose(Axis.YP.rotationDegrees(t * 120.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(t * 70.0f));
        } else {
            poseStack.mulPose(Axis.YP.rotationDegrees(t * 30.0f));
        }

        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        poseStack.popPose();
    }
}
