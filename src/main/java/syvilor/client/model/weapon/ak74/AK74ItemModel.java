/*
 * Supplies GeckoLib geometry, texture and animation locations for the AK-74 family item and
 * adjusts its bones before each render. The variant comes from the item subclass or from the
 * public static currentStack. setCustomAnimations reads currentStack and the static render flags
 * to show magazine and handguard bones and to scale or pose the gun bone. This class only ever
 * assigns animTick, so whoever renders must set currentStack and the flags before GeckoLib calls
 * in. Because these fields are static, every instance sees the same values.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.items.ModItems;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class AK74ItemModel extends GeoModel<AK74Item> {
    private static final float TO_RAD = Mth.DEG_TO_RAD;

    public AK74ItemModel() {
    }

    @Override
    public ResourceLocation getModelResource(AK74Item animatable) {
        // AKS-74U is tested before AK-74M, so an AK74MItem rendered while currentStack is an
        // AKS_74U stack gets the AKS-74U geometry.
        if (isAks74u(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/aks74u.geo.json");
        }
        if (isAk74m(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/ak74m.geo.json");
        }
        // Any item matching neither variant falls back to the base AK-74 geometry.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/ak74.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74Item animatable) {
        if (isAks74u(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/aks74u.png");
        }
        if (isAk74m(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/ak74m.png");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74Item animatable) {
        // All three variants share one animation file, so bone names must match across their
        // geometries.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/ak74.animation.json");
    }

    /**
     * Holds the last animation tick copied in setCustomAnimations; it keeps its old value when a
     * null state is passed.
     */
    public static float animTick = 0.0f;
    public static boolean isFppRender = false;
    public static boolean isGuiRender = false;
    public static boolean isHolsterRender = false;
    public static boolean isHeldRender = false;
    public static ItemStack currentStack = null;

    /**
     * True for the subclass itself or for a base AK74Item instance whose current stack is the
     * AKS_74U item.
     */
    private static boolean isAks74u(AK74Item animatable) {
        return animatable instanceof AKS74UItem
                || (currentStack != null && currentStack.is(ModItems.AKS_74U.get()));
    }

    private static boolean isAk74m(AK74Item animatable) {
        return animatable instanceof AK74MItem
                || (currentStack != null && currentStack.is(ModItems.AK74M.get()));
    }

    @Override
    public void setCustomAnimations(AK74Item animatable, long instanceId, AnimationState<AK74Item> animationState) {
        // A null state leaves animTick unchanged rather than resetting it.
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        ItemStack stack = currentStack;
        // Stacks that are null or not a FirearmItem skip this block, so the magazine and handguard
        // bones are not touched on that call.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            boolean magHidden = !gun.hasMagazineLoaded(stack);
            getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            // The 6l20 bone shows only when the loaded magazine is AK74_MAG_30, and any other
            // loaded magazine shows 6l23. With no magazine, mag, 6l20 and 6l23 are all hidden.
            boolean loaded6l20 = !magHidden && gun.getLoadedMagazineItem(stack) == ModItems.AK74_MAG_30.get();
            getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20));
            getBone("6l23").ifPresent(b -> b.setHidden(magHidden || loaded6l20));
            // Only an AKS_74U stack with the wooden handguard installed hides the aks74ugtu bone,
            // and every other stack shows it.
            boolean woodenHandguard = stack.is(ModItems.AKS_74U.get())
                    && gun.getInstalledModStack(stack, "handguard")
                    .is(ModItems.AKS74U_WOODEN_HANDGUARD.get());
            getBone("aks74ugtu").ifPresent(b -> b.setHidden(woodenHandguard));
        }

        // The GUI path skips this scale because applyFrozenIconPose sets its own. A holster render
        // gets 0.12 first and is then overwritten below.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(0.12f);
                b.setScaleY(0.12f);
                b.setScaleZ(0.09f);
            });
        }

        // GUI and holster renders return right after the fixed pose, so the first-person and held
        // checks below never run for them.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
            return;
        }

        // First person: no per-bone adjustments.
        if (isFppRender) {
            return;
        }

        // Third-person held render: no per-bone adjustments.
        if (isHeldRender) {
            return;
        }
    }

    /**
     * Sets a fixed rotation, position and scale on the gun bone. The 110 degrees are converted
     * with TO_RAD because bone rotations are set in radians, and the scale written here overrides
     * the 0.12 scale.
     */
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(b -> {
            b.setRotX(110f * TO_RAD);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(-6f);
            b.setPosY(12f);
            b.setPosZ(1f);
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }
}
