/*
 * Model for SKSIconAnimatable that reads the stack to render from the static
 * SKSItemModel.currentStack instead of from the animatable. Whatever that field holds when the
 * model is queried therefore decides both the texture and the mount bone. The texture is the OPSKS
 * texture only when that stack's item is an OPSKSItem, including never when the field is null.
 * Each frame, the mount bone is applied for that stack, and then the gun bone gets a fixed
 * rotation, position and very small scale, matching SKSItemModel.applyFrozenIconPose.
 */
package syvilor.client.model.weapon.sks;

import syvilor.client.model.weapon.WeaponModBones;
import syvilor.items.firearm.OPSKSItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class SKSIconModel extends GeoModel<SKSIconAnimatable> {

    /**
     * Degrees-to-radians factor; for example, 110 degrees becomes about 1.92 radians for the bone
     * rotation.
     */
    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(SKSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/sks_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SKSIconAnimatable animatable) {
        ItemStack stack = SKSItemModel.currentStack;
        boolean opsks = stack != null && stack.getItem() instanceof OPSKSItem;
        return ResourceLocation.fromNamespaceAndPath("syvilor",
            opsks ? "textures/model/opsks.png" : "textures/model/sks.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SKSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/sks.animation.json");
    }

    @Override
    public void setCustomAnimations(SKSIconAnimatable animatable, long instanceId, AnimationState<SKSIconAnimatable> animationState) {
        WeaponModBones.applySksMountBone(this, SKSItemModel.currentStack);
        // The whole transform is overwritten every frame, so any animation on the gun bone is
        // replaced by this pose.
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
