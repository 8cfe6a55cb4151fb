/*
 * Renders the Kochetov mount item with its GeckoLib model. Each bone is filtered through
 * WeaponModBones against the stack being drawn. The item transform depends on whether any mod is
 * installed: a shifted, smaller placement with mods and a larger one without. This holds both in
 * the GUI and in other display contexts.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.model.weaponmod.MosinKochetovMountModel;
import syvilor.items.weaponmod.MosinKochetovMountItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MosinKochetovMountRenderer extends GeoItemRenderer<MosinKochetovMountItem> {

    /** GUI placement and scale when any mod is installed on the mount. */
    private static final float GUI_RINGS_X = 0.6F;
    private static final float GUI_RINGS_Y = 0.1F;
    private static final float GUI_RINGS_SCALE = 0.4F;

    public MosinKochetovMountRenderer() {
        super(new MosinKochetovMountModel());
    }

    /**
     * Skips bones that {@link WeaponModBones} hides for the current item stack.
     */
    @Override
    public void renderRecursively(PoseStack poseStack, MosinKochetovMountItem animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Returning before super skips this bone and, since GeckoLib reaches child bones through
        // this same method, everything under it.
        if (WeaponModBones.isHiddenForMount(bone.getName(), getCurrentItemStack())) {
            return;
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack poseStack,
                                     MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        // Any installed mod changes the placement and scale of the model.
        boolean withRings = WeaponModBones.hasAnyModInstalled(stack);
        if (ctx == ItemDisplayContext.GUI) {
            // With mods the GUI icon sits at x 0.6 and 0.4 scale; without, at x 0.5 and 0.5 scale;
            // both use the same two rotations.
            if (withRings) {
                poseStack.translate(GUI_RINGS_X, GUI_RINGS_Y, 0.0F);
                poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
                poseStack.scale(GUI_RINGS_SCALE, GUI_RINGS_SCALE, GUI_RINGS_SCALE);
            } else {
                poseStack.translate(0.5F, 0.1F, 0.0F);
                poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
                poseStack.scale(0.5F, 0.5F, 0.5F);
            }
        } else {
            // For example, a stack with a mod installed is drawn at 0.14 scale and lifted to y
            // 0.36, against 0.2 and 0.3 for an empty mount.
            float scale = withRings ? 0.14F : 0.2F;
            poseStack.translate(0.5F, withRings ? 0.36F : 0.3F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(scale, scale, scale);
        }
        // The pop after this call removes the pushed transforms so they do not reach the caller.
        super.renderByItem(stack, ctx, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
