/*
 * Drives the untar helmet's layer on a player model. Geometry and texture are fixed paths, and the
 * inherited resolveLayerAnimation supplies the animation. Each frame, the Head bone's X rotation
 * is derived from the player's head pitch scaled by stance plus a pose-progress tilt.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class UntarHelmetLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/untar.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/untar.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // Must stay before the Head rotation below, or the base animations could overwrite it.
        super.setCustomAnimations(animatable, instanceId, animationState);

        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            // A prone player at full progress tilts a quarter turn, π/2 ≈ 1.571 rad; a crouch at
            // full progress tilts 0.45 rad.
            case PRONE -> progress * ((float) Math.PI / 2f);
            case CROUCHING -> progress * 0.45f;
            default -> 0.0f;
        };
        float degToRad = (float) Math.PI / 180f;
        // Crouching keeps only 15% of the head pitch and any other stance keeps 70%, judged from
        // the animatable's own stance.
        float headPitchFraction = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;

        // A pitch of -20 while standing gives 20 × 0.7 × 0.01745 ≈ 0.244 rad plus the tilt;
        // without a Head bone the Optional is empty and nothing changes.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFraction * degToRad + stanceTilt));
    }
}
