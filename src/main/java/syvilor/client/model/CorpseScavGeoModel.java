/*
 * Supplies the scav-rig geometry and animation for scav corpses and picks one of two scav skins
 * per corpse. It applies ragdoll rotations after GeckoLib's animation pass. Every location is
 * fixed except the texture, which depends only on the entity id.
 */
package syvilor.client.model;

import syvilor.entity.CorpseEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Renders scav corpses with the scav rig and one of two skins.
 */
public class CorpseScavGeoModel extends GeoModel<CorpseEntity> {
    /**
     * Both skins are built once as constants, since the texture getter runs on every render.
     */
    private static final ResourceLocation SKIN_1 =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav/scav_1.png");
    private static final ResourceLocation SKIN_2 =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav/scav_2.png");

    @Override
    public ResourceLocation getModelResource(CorpseEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/corpse_scav.geo.json");
    }

    /**
     * Skin chosen by {@link CorpseEntity#getId()} parity, so it stays stable for a given corpse.
     */
    @Override
    public ResourceLocation getTextureResource(CorpseEntity animatable) {
        // Example: id 42 has low bit 0 and gets SKIN_1, while id 43 gets SKIN_2. The choice
        // changes only if the entity's id changes.
        return ((animatable.getId() & 1) == 0) ? SKIN_1 : SKIN_2;
    }

    @Override
    public ResourceLocation getAnimationResource(CorpseEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/corpse_scav.animation.json");
    }

    @Override
    public void setCustomAnimations(CorpseEntity animatable, long instanceId,
                                     AnimationState<CorpseEntity> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Runs after super, so the ragdoll rotations replace the keyframed pose.
        CorpseRagdollPoseApplier.apply(this, animatable);
    }
}
