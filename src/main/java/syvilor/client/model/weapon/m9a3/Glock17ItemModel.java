package syvilor.client.model.weapon.m9a3;

import syvilor.client.ClientAnimClock;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Item-display GeckoLib model for the Glock 17, sourced from {@code glock17.geo.json}. Inherits
 * the behaviour of {@link M9A3ItemModel} and additionally:
 * <ul>
 *   <li>Outside the fire and reload windows, places the slide ({@code bone58}) locked back when
 *       the chamber is empty and closed otherwise.
 *   <li>Keeps the slide-mounted pieces at the slide's Z position.
 * </ul>
 */
public class Glock17ItemModel extends M9A3ItemModel {
    /**
     * Slide Z when the chamber is empty; used only outside the fire and reload windows.
     */
    private static final float SLIDE_LOCK_BACK_Z = 14f;
    private static final String SLIDE_BONE = "bone58";

    @Override
    public ResourceLocation getModelResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/glock17.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/glock17.animation.json");
    }

    // Pieces that sit on the slide and follow its Z position.
    private static final String[] SLIDE_MOUNTED_BONES = {
            "GlockRS",
            "GlockFS",
    };
    private static final long FIRE_ANIM_TICKS = 6L;

    @Override
    public void setCustomAnimations(M9A3Item animatable, long instanceId, AnimationState<M9A3Item> animationState) {
        // Run the parent's procedural animations first.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Leave the slide alone while the fire or reload animation is driving it.
        ItemStack stack = currentStack;
        // With no current stack or a non-firearm item, the slide keeps whatever position the
        // parent and animation left.
        if (!slideDrivenByClip() && stack != null && stack.getItem() instanceof FirearmItem gun) {
            boolean empty = !gun.hasChamberRound(stack);
            // Lock-back puts the slide at +14 on Z; closed forces 0.
            float slideZ = empty ? SLIDE_LOCK_BACK_Z : 0f;
            getBone("bone58").ifPresent(b -> b.setPosZ(slideZ));
        }

        // Move every slide-mounted piece to the slide's current Z position.
        getBone("bone58").ifPresent(slide -> {
            // This runs during fire and reload too, so the sights follow the animated slide every
            // frame.
            for (String bone : SLIDE_MOUNTED_BONES) {
                getBone(bone).ifPresent(b -> b.setPosZ(slide.getPosZ()));
            }
        });
    }

    /**
     * True while the fire animation or a reload is in progress, i.e. while the animations are
     * driving the slide and its position shouldn't be overridden.
     */
    private static boolean slideDrivenByClip() {
        long now = ClientAnimClock.tick;
        // A shot at tick 100 keeps the slide animated through tick 105.
        if (now - M9A3Item.fireTick < FIRE_ANIM_TICKS) return true;
        long reloadAge = now - M9A3Item.reloadTick;
        // Tactical reloads get 50 ticks and all others 40; reloadEmpty is checked first, so it
        // wins when both flags are set.
        long reloadWindow = M9A3Item.reloadEmpty ? 40 : (M9A3Item.reloadTactical ? 50 : 40);
        // A negative age (reloadTick ahead of the clock) counts as no reload. A non-tactical
        // reload at tick 200 covers ticks 200 to 239.
        return reloadAge >= 0 && reloadAge < reloadWindow;
    }

    @Override
    protected float gunScaleX() { return 0.11f; }
    @Override
    protected float gunScaleY() { return 0.11f; }
    @Override
    protected float gunScaleZ() { return 0.09f; }

    @Override
    protected float gunIdlePosX() { return -5.5f; }
    @Override
    protected float gunIdlePosY() { return 28.9f; }
    @Override
    protected float gunIdlePosZ() { return 2.15f; }
}
