/*
 * Picks the uniform geometry and texture from the side stored in the corpse snapshot. BEAR gets
 * the BEAR assets, and every other side, including null, gets the USEC assets. It animates through
 * the CorpseGearAnimatable wrapper with the player animation file and then copies ragdoll
 * rotations from the wrapped corpse.
 */
package syvilor.client.model;

import syvilor.character.CharacterSide;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Renders the corpse uniform by side (BEAR or USEC). */
public class CorpseUniformGeoModel extends GeoModel<CorpseGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(CorpseGearAnimatable animatable) {
        CharacterSide side = animatable.getCorpse().getSnapshot().getSide();
        // The geometry and texture getters run the same side test, so a corpse never mixes BEAR
        // geometry with a USEC texture; change both together.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                side == CharacterSide.BEAR ? "geo/uniform/bear/bearstandard.geo.json" : "geo/uniform/usec/usecstandard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CorpseGearAnimatable animatable) {
        CharacterSide side = animatable.getCorpse().getSnapshot().getSide();
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                side == CharacterSide.BEAR ? "textures/model/uniform/bear/bearstandard.png" : "textures/model/uniform/usec/usecstandard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CorpseGearAnimatable animatable) {
        // Uses player.animation.json for every corpse, unlike the gear and body models, which
        // switch by corpse type.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player.animation.json");
    }

    @Override
    public void setCustomAnimations(CorpseGearAnimatable animatable, long instanceId,
                                    AnimationState<CorpseGearAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Ragdoll rotations come from the wrapped corpse and are applied after super, so they win
        // over the animation.
        CorpseRagdollPoseApplier.apply(this, animatable.getCorpse());
    }
}
