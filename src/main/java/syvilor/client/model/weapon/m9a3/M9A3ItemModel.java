/*
 * Supplies the M9A3 item's geometry, texture and animation files, and adjusts bones on each
 * animation pass from static flags and a stack that the renderer sets. setCustomAnimations records
 * the tick and shows or hides the magazine bones from the stack's magazine and slide state.
 * Outside GUI renders it scales the gun bone, and for GUI or holster renders it hands off to
 * applyFrozenIconPose. The static fields are shared by every instance, so they must be set before
 * each render.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Item model for the M9A3. The static render flags are set by the caller before each render;
 * GUI and holster renders use a frozen icon pose.
 */
public class M9A3ItemModel extends GeoModel<M9A3Item> {
    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m9a3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json");
    }

    /**
     * Public copy of the last animation tick; it keeps its previous value when setCustomAnimations
     * gets a null state.
     */
    public static float animTick = 0f;
    public static boolean isFppRender     = false;
    public static boolean isGuiRender     = false;
    public static boolean isHolsterRender = false;
    public static boolean isHeldRender    = false;
    /**
     * When this is null or not a FirearmItem, the mag bones keep whatever visibility they last
     * had.
     */
    public static ItemStack currentStack = null;

    @Override
    public void setCustomAnimations(M9A3Item animatable, long instanceId, AnimationState<M9A3Item> animationState) {
        if (animationState != null) animTick = (float) animationState.animationTick;

        var stack = currentStack;
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            // The loaded mag hides only when the magazine is empty and the slide is not locked, so
            // an empty magazine with a locked slide still shows it.
            boolean magHidden = gun.isMagazineEmpty(stack) && !gun.isSlideLocked(stack);
            getBone("mag").ifPresent(b -> b.setHidden(magHidden));
            boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
            // Exactly one of mag_empty and mag_no_empty shows: mag_empty when the magazine is
            // empty, mag_no_empty otherwise.
            getBone("mag_empty").ifPresent(b -> b.setHidden(!magAmmoEmpty));
            getBone("mag_no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
        }

        // GUI renders skip this, but applyFrozenIconPose sets the same scale, so both paths end at
        // 0.15, 0.15, 0.1.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(gunScaleX());
                b.setScaleY(gunScaleY());
                b.setScaleZ(gunScaleZ());
            });
        }

        // Inventory icon and holster keep the frozen pose.
        if (isGuiRender || isHolsterRender) { applyFrozenIconPose(); return; }
        if (isFppRender) return;
        if (isHeldRender) return;
    }

    /**
     * The gun's position and scale come from the overridable getters, while its rotation and the
     * whole arm pose stay fixed here.
     */
    public void applyFrozenIconPose() {
        getBone("Right Arm").ifPresent(b -> { b.setRotX(-1.8327632f); b.setRotY(-0.087182686f); b.setRotZ(-1.5233479f); b.setPosX(0); b.setPosY(-3); b.setPosZ(-1.5f); b.setScaleX(1); b.setScaleY(1.5f); b.setScaleZ(1); });
        getBone("gun").ifPresent(b -> { b.setRotX(0.3723346f); b.setRotY(-0.004581489f); b.setRotZ(0.09743126f); b.setPosX(gunIdlePosX()); b.setPosY(gunIdlePosY()); b.setPosZ(gunIdlePosZ()); b.setScaleX(gunScaleX()); b.setScaleY(gunScaleY()); b.setScaleZ(gunScaleZ()); });
    }

    /**
     * Z scale is smaller than X and Y; the idle position getters are read only by the frozen pose.
     */
    protected float gunScaleX()      { return 0.15f; }
    protected float gunScaleY()      { return 0.15f; }
    protected float gunScaleZ()      { return 0.1f; }
    protected float gunIdlePosX()    { return -6.0f; }
    protected float gunIdlePosY()    { return 14.3f; }
    protected float gunIdlePosZ()    { return 2.75f; }
}
