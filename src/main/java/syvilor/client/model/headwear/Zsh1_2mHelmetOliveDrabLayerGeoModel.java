/*
 * Renders the olive-drab helmet layer on a player. Its geometry and texture are constant, and
 * resolveLayerAnimation from the base class supplies the animation. Each frame the Head bone is
 * pitched by a stance-scaled share of the player's head pitch plus a stance-based tilt.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class Zsh1_2mHelmetOliveDrabLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zsh_1_2m_helmet_olive_drab.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // The inherited animations must be applied before the Head rotation below, which replaces
        // their X rotation.
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            // Full progress tilts π/2 ≈ 1.571 rad when prone and 0.45 rad when crouching;
            // otherwise the tilt is 0.
            case PRONE -> progress * ((float) Math.PI / 2f);
            case CROUCHING -> progress * 0.45f;
            default -> 0.0f;
        };
        float degToRad = (float) Math.PI / 180f;
        // Uses the animatable's stance; the tilt above uses StanceClientData's stance for the same
        // player.
        float headPitchFraction = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;

        // Crouching at progress 1 with headPitch 60: -60 × 0.15 × 0.01745 + 0.45 ≈ 0.293 rad. If
        // no Head bone exists, nothing is set.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFraction * degToRad + stanceTilt));
    }
}
