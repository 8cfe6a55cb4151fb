/*
 * GeckoLib model for the SKS item, shared by several render contexts that it reads from public
 * static fields rather than from its arguments. setCustomAnimations records the controller's
 * animation tick into animTick and applies the mount bone for currentStack. It then scales the gun
 * bone outside the GUI and marks two bones to track their matrices. During GUI or holster
 * rendering, it replaces the gun transform with the frozen icon pose. The texture depends only on
 * whether the item is an OPSKSItem.
 */
package syvilor.client.model.weapon.sks;

import syvilor.client.model.weapon.WeaponModBones;
import syvilor.items.firearm.OPSKSItem;
import syvilor.items.firearm.SKSItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SKSItemModel extends GeoModel<SKSItem> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    /**
     * Holds the last animation tick seen and is left unchanged when the state passed in is null.
     */
    public static float animTick     = 0f;
    public static boolean isFppRender = false;
    public static boolean isGuiRender = false;
    public static boolean isHolsterRender = false;
    public static boolean isHeldRender = false;

    @Override
    public ResourceLocation getModelResource(SKSItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/sks.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SKSItem animatable) {
        return textureFor(animatable);
    }

    public static ResourceLocation textureFor(SKSItem animatable) {
        return animatable instanceof OPSKSItem
            ? ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/opsks.png")
            : ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/sks.png");
    }

    /**
     * The stack whose mount bone is applied; SKSIconModel also reads it, and null is accepted
     * there.
     */
    public static ItemStack currentStack     = null;

    @Override
    public ResourceLocation getAnimationResource(SKSItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/sks.animation.json");
    }

    @Override
    public void setCustomAnimations(SKSItem animatable, long instanceId, AnimationState<SKSItem> animationState) {
        if (animationState != null) animTick = (float) animationState.animationTick;
        WeaponModBones.applySksMountBone(this, currentStack);

        // For world views the gun is scaled to 0.1, with a thinner 0.07 on Z.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(0.1f);
                b.setScaleY(0.1f);
                b.setScaleZ(0.07f);
            });
        }

        // Matrix tracking lets these bones' transforms be read once rendering has computed them.
        getBone("center").ifPresent(b -> b.setTrackingMatrices(true));
        getBone("bone39").ifPresent(b -> b.setTrackingMatrices(true));
        // In holster rendering, the 0.1 scale set above is overwritten here by the icon pose's
        // 0.012.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
        }
    }

    /**
     * Sets the gun bone to a fixed 110-degree X rotation, a fixed position and a uniform 0.012
     * scale, clearing the Y and Z rotations.
     */
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(b -> {
            b.setRotX(110.0f * TO_RAD);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(-6.0f);
            b.setPosY(12.0f);
            b.setPosZ(1.0f);
            b.setScaleX(0.012f);
            b.setScaleY(0.012f);
            b.setScaleZ(0.012f);
        });
    }
}
