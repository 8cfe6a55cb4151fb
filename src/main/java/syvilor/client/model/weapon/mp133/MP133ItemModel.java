package syvilor.client.model.weapon.mp133;

import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP133Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeoModel for the MP133 GeckoLib item.
 *
 * <p>Resource paths:
 * <ul>
 *   <li>geo:  {@code syvilor:geo/weapon/gun/mp133.geo.json}</li>
 *   <li>tex:  {@code syvilor:textures/model/mp133.png}</li>
 *   <li>anim: {@code syvilor:animations/weapon/mp133.animation.json}</li>
 * </ul>
 *
 * <p>Third-person hand poses use {@link MP133HeldGeoModel}; FPP uses {@link MP133FppArmModel} / arm JSON.
 *
 * <h3>Bone visibility</h3>
 * The {@code mag} bone is hidden when the magazine has 0 rounds and the slide has NOT
 * been locked back. When the slide IS locked the mag stays visible.
 *
 * <p>Render modes:
 * <ul>
 *   <li>{@link #isGuiRender} — GUI rendering; frozen icon pose.</li>
 *   <li>{@link #isHolsterRender} — holstered rendering; frozen icon pose.</li>
 *   <li>{@link #isHeldRender} — held rendering; bones left to the animation.</li>
 * </ul>
 */
public class MP133ItemModel extends GeoModel<MP133Item> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(MP133Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp133.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP133Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp133.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP133Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp133.animation.json");
    }

    /** Last animation tick seen in {@link #setCustomAnimations}. */
    public static float animTick = 0f;

    /** True for first-person item rendering using the arm model. */
    public static boolean isFppRender   = false;

    /**
     * True for GUI rendering. Skips the 1.2 scale-up and applies the frozen icon pose.
     */
    public static boolean isGuiRender    = false;

    /**
     * True for holstered rendering. Applies the frozen icon pose on top of the scale-up.
     */
    public static boolean isHolsterRender = false;

    /**
     * True for held rendering; the animation drives the bones.
     */
    public static boolean isHeldRender   = false;

    /**
     * Current {@link ItemStack} being rendered.
     * Used to look up stack state (magazineEmpty, slideLocked) for bone visibility.
     */
    public static ItemStack currentStack = null;

    /**
     * Reads static render-mode flags and currentStack. The renderer must set these for the current
     * pass before each render, because they are shared and not reset here.
     */
    @Override
    public void setCustomAnimations(MP133Item animatable, long instanceId, AnimationState<MP133Item> animationState) {
        if (animationState != null) {
            // A null state leaves the previous animTick value in place.
            animTick = (float) animationState.animationTick;
        }

        // Outside GUI rendering, scale the gun up.

        if (!isGuiRender) {
            // In holster mode, applyFrozenIconPose later overwrites this scale in the same call.
            getBone("gun").ifPresent(b -> {
                b.setScaleX(1.2f);
                b.setScaleY(1.2f);
                b.setScaleZ(1.2f);
            });
        }

        // Bone visibility from the current stack's state.
        ItemStack stack = currentStack;
        // With no stack, or a non-FirearmItem stack, bone visibility is left untouched.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            // Hide mag when it has no rounds, unless the slide is locked.
            boolean magHidden = gun.isMagazineEmpty(stack) && !gun.isSlideLocked(stack);
            getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            // Show either the empty or the loaded mag variant.
            final boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
            // The two variants are mutually exclusive and follow magazine emptiness only, ignoring
            // slide lock.
            getBone("mag_empty").ifPresent(b -> b.setHidden(!magAmmoEmpty));
            getBone("mag_no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
        }

        // GUI and holster take precedence if the FPP or held flag is also set.
        if (isGuiRender || isHolsterRender) {
            // Frozen pose for GUI and holster rendering
            applyFrozenIconPose();
        } else if (isFppRender) {
            return;   // arm JSON drives bones directly
        } else if (isHeldRender) {
            return;
        }
    }


    // Frozen icon pose

    /**
     * Applies a frozen icon-like pose for GUI and holster contexts.
     */
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(b -> {
            // rotX is 110 degrees in radians.
            b.setRotX(1.9198622f);
            b.setRotY(0f);
            b.setRotZ(0f);
            // All values are absolute. They replace whatever the animation and the 1.2 scale-up
            // set for this frame.
            b.setPosX(-6f);
            b.setPosY(12f);
            b.setPosZ(1f);
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }

}
