package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.model.weaponmod.PUScopeModel;
import syvilor.items.weaponmod.PUScopeItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the PU scope item. It shares the kochetov geometry with the mount and ring renderers, so
 * the mount and ring bones are skipped and only the scope is left.
 */
public class PUScopeRenderer extends GeoItemRenderer<PUScopeItem> {

    public PUScopeRenderer() {
        super(new PUScopeModel());
    }

    @Override
    public void renderRecursively(PoseStack poseStack, PUScopeItem animatable, GeoBone bone,
                                  RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Returning before super skips the bone and its whole subtree.
        if (WeaponModBones.isHiddenForScope(bone.getName())) {
            return;
        }
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Pushed here and popped after the super call, so the caller's pose is left unchanged.
        poseStack.pushPose();
        // Same placement as the bare ring mount, since both draw the same geometry.
        if (ctx == ItemDisplayContext.GUI) {
            poseStack.translate(0.65F, 0.0F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.5F, 0.5F, 0.5F);
        } else {
            poseStack.translate(0.5F, 0.3F, 0.5F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.2F, 0.2F, 0.2F);
        }
        super.renderByItem(stack, ctx, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
