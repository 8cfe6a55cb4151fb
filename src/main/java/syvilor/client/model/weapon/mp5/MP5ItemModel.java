package syvilor.client.model.weapon.mp5;

import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP5Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Resources are fixed. Bone changes depend on static flags that the renderer sets before each
 * pass.
 */
public class MP5ItemModel extends GeoModel<MP5Item> {

    @Override public ResourceLocation getModelResource(MP5Item a)     { return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp5.geo.json"); }
    @Override public ResourceLocation getTextureResource(MP5Item a)   { return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png"); }
    @Override public ResourceLocation getAnimationResource(MP5Item a) { return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp5.animation.json"); }

    // ── Shared animation tick ──
    public static float animTick = 0f;
    // ── Render context flags (set by the renderer before each render pass) ──
    public static boolean isFppRender = false;
    public static boolean isGuiRender = false;
    public static boolean isHolsterRender = false;
    public static boolean isHeldRender = false;
    // Current item stack being rendered (set by the renderer before each pass)
    public static ItemStack currentStack = null;

    /**
     * Degrees-to-radians factor for bone rotations.
     */
    private static final float TO_RAD = (float) Math.PI / 180f;

    @Override
    public void setCustomAnimations(MP5Item animatable, long instanceId, AnimationState<MP5Item> animationState) {
        if (animationState != null) {
            // Records the latest animation tick for other readers. A null state leaves the
            // previous value in place.
            animTick = (float) animationState.animationTick;
        }
        // Outside GUI rendering the gun bone is scaled down to 0.12
        if (!isGuiRender) {
            // Holster passes also get this 0.12 scale first, but applyFrozenIconPose then
            // overwrites it with 0.09, 0.08 and 0.05.
            getBone("gun").ifPresent(bone -> {
                bone.setScaleX(0.12f);
                bone.setScaleY(0.12f);
                bone.setScaleZ(0.12f);
            });
        }
        // Hide magazine bone if no magazine loaded
        ItemStack stack = currentStack;
        // Bones are changed only when currentStack holds a firearm. Otherwise mag and no_empty are
        // left as they are.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            boolean magHidden = !gun.hasMagazineLoaded(stack);
            getBone("mag").ifPresent(bone -> bone.setHidden(magHidden));
            // Hide the no_empty bone when the magazine has no ammo
            boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
            getBone("no_empty").ifPresent(bone -> bone.setHidden(magAmmoEmpty));
        }
        // GUI or holster render: static pose, no anim loop.
        if (isGuiRender || isHolsterRender) {
            // GUI and holster passes end here, so the frozen pose is never applied during FPP or
            // held rendering.
            applyFrozenIconPose();
            return;
        }
        if (isFppRender) {
            return;
        }
        if (isHeldRender) {
            return;
        }
    }

    /** Static GUI/holster pose — must not run on FPP or held/dropped world render. */
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(bone -> {
            // 110 degrees times TO_RAD is about 1.92 radians.
            bone.setRotX(110f * TO_RAD);
            bone.setRotY(0f);
            bone.setRotZ(0f);
            bone.setPosX(-6f);
            bone.setPosY(12f);
            bone.setPosZ(1f);
            bone.setScaleX(0.09f);
            bone.setScaleY(0.08f);
            bone.setScaleZ(0.05f);
        });
    }

}
