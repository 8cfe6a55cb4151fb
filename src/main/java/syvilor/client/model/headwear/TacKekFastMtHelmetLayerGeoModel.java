/*
 * Renders a helmet layer on a player. The geometry and texture are constant, and
 * resolveLayerAnimation in the base class chooses the animation. On every frame the Head bone's X
 * rotation is set from the head pitch and the current stance.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class TacKekFastMtHelmetLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/lshz_lightweight_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // Calling super first matters: setRotX below then overwrites any X rotation the base
        // animations gave Head.
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            // Progress 0.5 yields about 0.785 rad when prone and 0.225 rad when crouching; any
            // other stance contributes 0.
            case PRONE -> progress * ((float) Math.PI / 2f);
            case CROUCHING -> progress * 0.45f;
            default -> 0.0f;
        };
        float degToRad = (float) Math.PI / 180f;
        // Uses the animatable's stance, not the StanceClientData stance that drives the tilt
        // above.
        float headPitchFraction = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;

        // Crouching at progress 1 with headPitch 30 gives -30 × 0.15 × 0.01745 + 0.45 ≈ 0.371 rad.
        // A missing Head bone leaves the rotation untouched.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFraction * degToRad + stanceTilt));
    }
}
