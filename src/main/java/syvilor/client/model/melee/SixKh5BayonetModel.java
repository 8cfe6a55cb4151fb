package syvilor.client.model.melee;

import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Bayonet item model. The static flags pick a pose for the current render, and they are read in
 * order: GUI first, then first person, then held.
 */
public class SixKh5BayonetModel extends GeoModel<SixKh5BayonetItem> {

    /**
     * Static, so it is shared by every instance. Each call with a non-null state overwrites it,
     * and a null state leaves the last value in place.
     */
    public static float animTick = 0;
    /** {@code true} while rendering in first person. */
    public static boolean isFppRender = false;

    /** {@code true} while rendering in a GUI (inventory icon). */
    public static boolean isGuiRender = false;

    /** {@code true} while rendering the weapon held by an entity. */
    public static boolean isHeldRender = false;

    @Override
    public ResourceLocation getModelResource(SixKh5BayonetItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/6kh5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SixKh5BayonetItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6kh5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SixKh5BayonetItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/6kh5.animation.json");
    }

    @Override
    public void setCustomAnimations(SixKh5BayonetItem animatable, long instanceId, AnimationState<SixKh5BayonetItem> animationState) {
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        // This is checked before the other flags, so a GUI render gets the frozen pose even if
        // another flag is also true.
        if (isGuiRender) {
            applyFrozenIconPose();
            return;
        }

        // First-person renders keep the bone transforms the animation produced.
        if (isFppRender) {
            return;
        }

        // Held renders leave the bones as animated.
        if (isHeldRender) {
            return;
        }
    }

    /**
     * Puts the gun bone into a fixed pose for GUI icon renders: no rotation,
     * lowered by 8 on Y, scaled to 0.6.
     */
    private void applyFrozenIconPose() {
        // A model without a "gun" bone is left unchanged. All nine values are set on every call,
        // which replaces whatever the animation applied this frame.
        getBone("gun").ifPresent(b -> {
            b.setRotX(0f);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(0f);
            b.setPosY(-8f);
            b.setPosZ(0f);
            b.setScaleX(0.6f);
            b.setScaleY(0.6f);
            b.setScaleZ(0.6f);
        });
    }

}
