/*
 * Draws the black bearcap as a layer on a player, using fixed geometry and texture and letting
 * resolveLayerAnimation in the parent choose the animation. Each frame, after the parent's
 * setCustomAnimations, the Head bone is pitched by a stance tilt plus a fraction of the player's
 * head pitch converted from degrees.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class BearcapBKLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/bearcapblk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/bearcapblk.png");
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
        // The tilt is a radian offset that scales with progress: crouching caps at 0.45, prone
        // caps at π/2 at progress 1, and any other stance yields 0. For example, prone at progress
        // 1 turns the head a quarter turn.
        float stanceTilt = switch (stance) {
            case CROUCHING -> progress * 0.45F;
            case PRONE -> progress * (float) (Math.PI / 2);
            default -> 0.0F;
        };
        float toRad = (float) (Math.PI / 180.0);
        // This fraction depends on the animatable's stance, which can differ from the resolved
        // one. For example, headPitch 30 degrees, crouched at full progress, gives about -0.079 +
        // 0.45 ≈ 0.371 rad.
        float headPitchFrac = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.7F;
        this.getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * headPitchFrac * toRad + stanceTilt));
    }
}
