/*
 * Model for the Mosin item that adjusts the "gun" bone based on static render-context flags.
 * Outside GUI renders, the bone gets a small base scale. GUI and holster renders then overwrite
 * rotation, position and scale with one fixed still pose. Because the flags are static, every
 * instance reads the same values, so they have to be set before this model animates.
 */
package syvilor.client.model.weapon.mosin;

import syvilor.items.firearm.MosinItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class MosinItemModel extends GeoModel<MosinItem
> {
    /**
     * This is the degrees-to-radians factor, about pi/180, so 110 degrees becomes roughly 1.92
     * radians.
     */
    private static final float TO_RAD = 0.017453292f;

    /**
     * This holds the animation tick from the last setCustomAnimations call that had a state, and
     * it is shared by all instances.
     */
    public static float animTick = 0;
    /** Render-context flags read in {@link #setCustomAnimations}. */
    public static boolean isFppRender  = false;
    public static boolean isGuiRender  = false;
    public static boolean isHolsterRender = false;
    public static boolean isHeldRender = false;

    @Override
    public ResourceLocation getModelResource(MosinItem
                                                     animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mosin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MosinItem
                                                       animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mosin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MosinItem
                                                         animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mosin.animation.json");
    }

    @Override
    public void setCustomAnimations(MosinItem
                                            animatable, long instanceId,
                                    AnimationState<MosinItem
                                            > animationState) {
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }
        // Holster renders get this scale first and then lose it to the frozen pose below, so this
        // scale remains only in non-GUI, non-holster renders.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(0.15f);
                b.setScaleY(0.15f);
                b.setScaleZ(0.12f);
            });
        }

        // Inventory and holstered renders use a fixed still pose.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
        }
    }

    /**
     * Still pose used for the inventory icon and the holstered rifle.
     */
    public void applyFrozenIconPose() {
        // Every transform of the bone is set here, so the pose does not depend on anything the
        // animation applied earlier in the frame.
        getBone("gun").ifPresent(b -> {
            b.setRotX(110.0f * TO_RAD);
            b.setRotY(0.0f);
            b.setRotZ(0.0f);
            b.setPosX(-6);
            b.setPosY(12);
            b.setPosZ(1);
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }
}
