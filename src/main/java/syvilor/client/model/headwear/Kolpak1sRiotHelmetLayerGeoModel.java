/*
 * Renders the Kolpak riot helmet as a layer on a player, with fixed geometry and texture and an
 * animation chosen by the parent's resolveLayerAnimation. Each frame, setCustomAnimations calls
 * the parent first and then replaces the Head bone's X rotation with a stance tilt plus scaled
 * head pitch.
 */
package syvilor.client.model.headwear;

import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class Kolpak1sRiotHelmetLayerGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/kolpak_1s_riot_helmet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/kolpak_1s_riot_helmet.png");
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
        // The tilt is in radians and proportional to pose progress: up to 0.45 when crouching and
        // up to π/2 when prone, and other stances add 0. For example, prone at progress 0.25 gives
        // about 0.393.
        float stanceTilt = switch (stance) {
            case CROUCHING -> progress * 0.45F;
            case PRONE -> progress * (float) (Math.PI / 2);
            default -> 0.0F;
        };
        float toRad = (float) (Math.PI / 180.0);
        // The animatable's stance, not StanceClientData's, picks 0.15 or 0.7. For example,
        // headPitch -40 degrees while standing gives 40 × 0.7 × π/180 ≈ 0.489 rad.
        float headPitchFrac = animatable.getStance() == StanceType.CROUCHING ? 0.15F : 0.7F;
        this.getBone("Head").ifPresent(b -> b.setRotX(-animatable.headPitch * headPitchFrac * toRad + stanceTilt));
    }
}
