/*
 * Poses a helmet layer drawn on a player. Geometry and texture are fixed, and the inherited
 * resolveLayerAnimation picks the animation. Each frame the Head bone gets an X rotation built
 * from the player's head pitch plus a stance tilt. RatnikBshHelmetModel uses the same geometry and
 * texture.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class RatnikBshHelmetLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/6b47.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6b47.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return resolveLayerAnimation(animatable);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // The base animations run first, so the setRotX below replaces any X rotation they left on
        // Head.
        super.setCustomAnimations(animatable, instanceId, animationState);
        float progress = StanceClientData.resolvePoseProgress(animatable.getPlayer());
        float stanceTilt = switch (StanceClientData.resolveStance(animatable.getPlayer())) {
            // At progress 1, prone adds π/2 ≈ 1.571 rad and crouching adds 0.45 rad; other stances
            // add nothing.
            case PRONE -> progress * ((float) Math.PI / 2f);
            case CROUCHING -> progress * 0.45f;
            default -> 0.0f;
        };
        float degToRad = (float) Math.PI / 180f;
        // This stance comes from the animatable itself, while the tilt above reads
        // StanceClientData, so the two can differ.
        float headPitchFraction = animatable.getStance() == StanceType.CROUCHING ? 0.15f : 0.7f;

        // Standing with headPitch 30 gives -30 × 0.7 × 0.01745 ≈ -0.367 rad. If the geometry has
        // no bone named Head, nothing is set.
        getBone("Head").ifPresent(bone -> bone.setRotX(-animatable.headPitch * headPitchFraction * degToRad + stanceTilt));
    }
}
