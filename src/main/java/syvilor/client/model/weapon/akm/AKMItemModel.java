/*
 * Supplies GeckoLib geometry, texture and animation locations for AKMItem and its subtypes, and
 * edits bones on each frame. Resource choice runs through instanceof checks, with the AKM files as
 * the fallback. setCustomAnimations reads public static render-mode flags and a static current
 * stack, which this class only reads, never writes. Being static, they are shared by every
 * instance. Bone edits run in a fixed order, so the frozen icon pose always overrides the in-hand
 * gun scale.
 */
package syvilor.client.model.weapon.akm;

import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.Saiga12KItem;
import syvilor.items.firearm.Saiga9Item;
import syvilor.items.firearm.VPO136Item;
import syvilor.items.firearm.VityazItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class AKMItemModel extends GeoModel<AKMItem> {
    private static final float TO_RAD = 0.017453292F;

    @Override
    public ResourceLocation getModelResource(AKMItem animatable) {
        // Saiga12K is tested first. Any type matching none of the checks, including a plain
        // AKMItem, falls through to the AKM geometry.
        if (animatable instanceof Saiga12KItem) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/saiga12.geo.json");
        }
        if (animatable instanceof Saiga9Item) {
            // VityazItem is tested only inside the Saiga9Item branch, so it gets the vityaz
            // geometry only when it is also a Saiga9Item. Otherwise it falls on to the later
            // checks.
            if (animatable instanceof VityazItem) {
                return ResourceLocation.fromNamespaceAndPath("syvilor",
                        "geo/weapon/gun/vityaz.geo.json");
            }
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/saiga9.geo.json");
        }
        if (animatable instanceof VPO136Item) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/vpo136.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/akm.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMItem animatable) {
        if (animatable instanceof Saiga12KItem) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/saiga12.png");
        }
        // There is no Vityaz branch here, so a Vityaz that is a Saiga9Item keeps its own geometry
        // but is drawn with the saiga9 texture.
        if (animatable instanceof Saiga9Item) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/saiga9.png");
        }
        if (animatable instanceof VPO136Item) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/vpo136.png");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/akm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMItem animatable) {
        // Every variant shares one animation file. Bones that a variant's geometry lacks are
        // skipped silently by the Optional-based getBone edits below.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/akm.animation.json");
    }

    /**
     * Holds the last animation tick as a float and keeps its old value when a call arrives with a
     * null state. Because it is static, it reflects whichever instance rendered last.
     */
    public static float animTick = 0.0F;

    // ── 供动画控制器读取的渲染模式标志 ──
    public static boolean isFppRender    = false; // FPS 第一人称视角
    public static boolean isGuiRender    = false; // GUI 冻结帧（物品栏/UI界面）
    public static boolean isHolsterRender= false; // 收纳状态（未持枪）
    public static boolean isHeldRender   = false; // 手持第三人称（TPP）
    /**
     * The stack whose magazine state drives the mag bones. When it is null or its item is not a
     * FirearmItem, setCustomAnimations leaves those bones untouched.
     */
    public static ItemStack currentStack = null;

    @Override
    public void setCustomAnimations(AKMItem animatable, long instanceId, AnimationState<AKMItem> animationState) {
        // The null check keeps the previous tick instead of throwing. animationTick is a double
        // and is narrowed to float here.
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        // ── 弹夹骨骼同步 ────────────────────────────────────────────────────
        ItemStack currentStack = this.currentStack;
        if (currentStack != null && currentStack.getItem() instanceof FirearmItem gun) {
            {
                // mag is hidden when no magazine is loaded, and no_empty is hidden when the
                // magazine is empty. So with an empty magazine inserted, mag shows and no_empty is
                // hidden.
                boolean magHidden = !gun.hasMagazineLoaded(currentStack);
                this.getBone("mag").ifPresent(b -> b.setHidden(magHidden));

                boolean magAmmoEmpty = gun.isMagazineEmpty(currentStack);
                this.getBone("no_empty").ifPresent(b -> b.setHidden(magAmmoEmpty));
            }
        }

        // 非 GUI 渲染时强制 gun 骨骼 scale 为 0.12/0.12/0.09，直接覆盖模型自带缩放值
        if (!isGuiRender) {
            this.getBone("gun").ifPresent(b -> {
                b.setScaleX(0.12f);
                b.setScaleY(0.12f);
                b.setScaleZ(0.09f);
            });
        }

        // This runs after the scale override. In holster view outside the GUI, gun is first set to
        // 0.12/0.12/0.09 and then reset to 0.09/0.08/0.05. In GUI view, only the second set of
        // values applies.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
        }
    }

    // GUI / 收纳时将骨骼重置为固定的图标姿态
    public void applyFrozenIconPose() {
        // Rotation, position and scale are all written, so no animated value survives on these
        // bones. Waist and Body are set to identity.
        this.getBone("Waist").ifPresent(b -> {
            b.setRotX(0.0f);
            b.setRotY(0.0f);
            b.setRotZ(0.0f);
            b.setPosX(0.0f);
            b.setPosY(0.0f);
            b.setPosZ(0.0f);
            b.setScaleX(1.0f);
            b.setScaleY(1.0f);
            b.setScaleZ(1.0f);
        });
        this.getBone("Body").ifPresent(b -> {
            b.setRotX(0.0f);
            b.setRotY(0.0f);
            b.setRotZ(0.0f);
            b.setPosX(0.0f);
            b.setPosY(0.0f);
            b.setPosZ(0.0f);
            b.setScaleX(1.0f);
            b.setScaleY(1.0f);
            b.setScaleZ(1.0f);
        });
        // Right Arm differs from identity only in its Z rotation.
        this.getBone("Right Arm").ifPresent(b -> {
            b.setRotX(0.0f);
            b.setRotY(0.0f);
            b.setRotZ(1.5707964f);
            b.setPosX(0.0f);
            b.setPosY(0.0f);
            b.setPosZ(0.0f);
            b.setScaleX(1.0f);
            b.setScaleY(1.0f);
            b.setScaleZ(1.0f);
        });
        // gun takes a fixed rotation and offset, and a scale smaller on every axis than the
        // in-hand override.
        this.getBone("gun").ifPresent(b -> {
            b.setRotX(1.9198622f);
            b.setRotY(0.0f);
            b.setRotZ(0.0f);
            b.setPosX(-6.0f);
            b.setPosY(12.0f);
            b.setPosZ(1.0f);
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }

}
