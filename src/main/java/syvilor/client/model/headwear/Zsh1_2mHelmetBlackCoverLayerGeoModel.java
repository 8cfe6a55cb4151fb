/*
 * Positions the black-cover helmet layer on a player. It reuses the olive-drab geometry with a
 * black-cover texture, and the animation comes from the inherited resolveLayerAnimation. Every
 * frame the Head bone's X rotation is set from the player's head pitch, scaled by stance, plus a
 * pose tilt.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class Zsh1_2mHelmetBlackCoverLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/zsh_1_2m_helmet_olive_drab.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zsh_1_2m_helmet_black_cover.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // Runs first so the Head X rotation written afterwards is the one that remains.
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            // Half progress gives about 0.785 rad prone and 0.225 rad crouching; no other stance
            // tilts.
            case PRONE -> progress * ((float) Math.PI / 2f);
            case CROUCHING -> progress * 0.45f;
            default -> 0.0f;
        };
        float degToRad = (float) Math.PI / 180f;
        // This crouch check reads the animatable's stance, while the tilt reads StanceClientData,
        // so at the same moment they can disagree.
        float headPitchFraction = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;

        // Standing with headPitch 10: -10 × 0.7 × 0.01745 ≈ -0.122 rad. Because the bone lookup
        // returns an Optional, a geometry without a Head bone is left alone.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFraction * degToRad + stanceTilt));
    }
}
