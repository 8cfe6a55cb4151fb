/*
 * Renders the ghost balaclava as a layer on a player, with fixed geometry and texture and an
 * animation picked by the parent's resolveLayerAnimation. Each frame, the Head bone's X rotation
 * is set to a stance-driven tilt plus a share of the player's head pitch, after the parent's
 * setCustomAnimations has run.
 */
package syvilor.client.model.facecover;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class GhostbalaclavaLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/facecover/ghost_balaclava.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ghost_balaclava.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        StanceType stance = StanceClientData.resolveStance(animatable.getPlayer());
        // The tilt is in radians and grows with pose progress: crouching peaks at 0.45 and prone
        // at π/2 when progress is 1, and any other stance adds 0. For example, crouching at
        // progress 0.5 gives 0.225.
        float stanceTilt = switch (stance) {
            case CROUCHING -> progress * 0.45F;
            case PRONE -> progress * (float) (Math.PI / 2);
            default -> 0.0F;
        };
        float toRad = (float) (Math.PI / 180.0);
        // The stance is taken from the animatable rather than from StanceClientData. For example,
        // headPitch 20 degrees while crouching gives -20 × 0.15 × π/180 ≈ -0.052 rad before the
        // tilt is added.
        float headPitchFrac = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.7F;
        // The setRotX call only happens if the geometry has a bone named Head.
        this.getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * headPitchFrac * toRad + stanceTilt));
    }
}
