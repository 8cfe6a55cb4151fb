/*
 * Renders the Tactical Sport earpiece as a player layer and tilts its Head bone to follow the
 * wearer. Geometry and texture paths are fixed, and the animation comes from the inherited
 * resolveLayerAnimation. setCustomAnimations adds a pitch built from the player's head pitch and a
 * stance tilt read from StanceClientData.
 */
package syvilor.client.model.earpiece;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class TacticalSportLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/earpieces/tactical_sport.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tactical_sport.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
                                    AnimationState<PlayerStanceAnimatable> animationState) {
        // The inherited animation step runs first, so the Head rotation set below is the last
        // write in this method.
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        // The tilt in radians scales with pose progress. Crouching reaches 0.45 and prone reaches
        // π/2, so prone at progress 1 gives about 1.571. Any other stance adds no tilt.
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            case CROUCHING -> 0.45f * progress;
            case PRONE -> (float) (Math.PI / 2.0) * progress;
            default -> 0.0f;
        };
        float toRad = 0.017453292f;
        // This stance is read from the animatable, not from StanceClientData as above. While
        // crouching, only 15% of the head pitch is kept, against 70% otherwise.
        float headPitchFrac = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;
        // Head pitch is negated and converted to radians with the tilt added. For example,
        // standing with headPitch -10 gives 10 × 0.7 × 0.01745 ≈ 0.122 rad. A missing Head bone
        // leaves the model unchanged.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFrac * toRad + stanceTilt));
    }
}
