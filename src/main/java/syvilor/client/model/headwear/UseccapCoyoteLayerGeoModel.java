/*
 * Animates a cap layer drawn on a player. Geometry and texture are fixed, with the geometry shared
 * with the bearcapblk model, and resolveLayerAnimation in the base class selects the animation.
 * Each frame the Head bone's X rotation combines scaled head pitch with a stance tilt.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class UseccapCoyoteLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/bearcapblk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/useccapcoyote.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // Base animations are applied first, so the setRotX call below wins over any X rotation
        // they set on Head.
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            // Full progress gives π/2 ≈ 1.571 rad prone and 0.45 rad crouching; other stances give
            // 0.
            case PRONE -> progress * ((float) Math.PI / 2f);
            case CROUCHING -> progress * 0.45f;
            default -> 0.0f;
        };
        float degToRad = (float) Math.PI / 180f;
        // Chosen from the animatable's stance, which is read separately from the StanceClientData
        // stance above.
        float headPitchFraction = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;

        // Standing at headPitch 45: -45 × 0.7 × 0.01745 ≈ -0.550 rad. If the model has no Head
        // bone, nothing is applied.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFraction * degToRad + stanceTilt));
    }
}
