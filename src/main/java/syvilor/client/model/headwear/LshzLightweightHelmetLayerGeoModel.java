/*
 * Draws the LShZ lightweight helmet as a layer on a player, using fixed geometry and texture and
 * an animation from resolveLayerAnimation. On each animation pass, the parent's step runs first
 * and then the Head bone's X rotation is set from the resolved stance, pose progress and the
 * player's head pitch.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class LshzLightweightHelmetLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/lshz_lightweight_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/lshz_lightweight_helmet.png");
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
        // The tilt is in radians and scales linearly with progress: crouching reaches 0.45 and
        // prone reaches π/2 at progress 1, while other stances leave it at 0. For example,
        // crouching at progress 0.2 gives 0.09.
        float stanceTilt = switch (stance) {
            case CROUCHING -> progress * 0.45F;
            case PRONE -> progress * (float) (Math.PI / 2);
            default -> 0.0F;
        };
        float toRad = (float) (Math.PI / 180.0);
        // The fraction is chosen from the animatable's own stance. For example, headPitch 10
        // degrees while standing gives -10 × 0.7 × π/180 ≈ -0.122 rad, to which the tilt is then
        // added.
        float headPitchFrac = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.7F;
        // If the loaded geometry lacks a Head bone, the Optional is empty and no rotation is
        // applied.
        this.getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * headPitchFrac * toRad + stanceTilt));
    }
}
