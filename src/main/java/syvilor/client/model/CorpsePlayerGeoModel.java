/*
 * Supplies the player-rig geometry and animation for non-scav corpses and dresses the rig in the
 * owning player's skin. The texture lookup runs from the corpse's owner id to a loaded client-side
 * player and then to that player's skin. It drops to the default skin wherever a link is missing.
 * After GeckoLib's animation pass, the ragdoll part rotations are copied onto the bones.
 */
package syvilor.client.model;

import syvilor.entity.CorpseEntity;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders player corpses with the player rig. Scav corpses use {@link CorpseScavGeoModel}.
 */
public class CorpsePlayerGeoModel extends GeoModel<CorpseEntity> {
    @Override
    public ResourceLocation getModelResource(CorpseEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/corpse_player.geo.json");
    }

    /** Owner's skin texture, falling back to the default skin when the owner is not loaded client-side. */
    @Override
    public ResourceLocation getTextureResource(CorpseEntity animatable) {
        // If getPlayerByUUID returns null, Optional.map turns that into empty. Example: the owner
        // has left, or no owner id is stored, so the chain is empty and the default texture is
        // used.
        return animatable.getOwnerId()
                .map(uuid -> animatable.level().getPlayerByUUID(uuid))
                .filter(player -> player instanceof AbstractClientPlayer)
                .map(player -> ((AbstractClientPlayer) player).getSkin().texture())
                .orElse(DefaultPlayerSkin.getDefaultTexture());
    }

    @Override
    public ResourceLocation getAnimationResource(CorpseEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_player.animation.json");
    }

    @Override
    public void setCustomAnimations(CorpseEntity animatable, long instanceId,
                                     AnimationState<CorpseEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Called after super so that the physics rotations replace the keyframed pose.
        CorpseRagdollPoseApplier.apply(this, animatable);
    }
}
