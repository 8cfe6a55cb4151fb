/*
 * Draws the sight item through GlowBoneItemRenderer after pushing a pose that places it. Inventory
 * icons get a translate, two rotations and half scale; every other display context gets one
 * rotation and 0.2 scale. A shared origin offset follows in both cases.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.EOTechXPS32Model;
import syvilor.items.weaponmod.EOTechXPS32Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class EOTechXPS32Renderer extends GlowBoneItemRenderer<EOTechXPS32Item> {

    /**
     * Offset applied after the display transform to move the model origin into place.
     */
    private static final float ORIGIN_FIX_X = 0.0F;
    private static final float ORIGIN_FIX_Y = 3.875F;
    private static final float ORIGIN_FIX_Z = -2.3125F;

    public EOTechXPS32Renderer() {
        super(new EOTechXPS32Model(), "mark");
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Pushed here and popped after the super call, so none of these transforms leak into the
        // caller's pose stack.
        poseStack.pushPose();

        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(2.65F 
                    , -0.9F, 0.0F);

            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));

            poseStack.scale(0.5F, 0.5F, 0.5F);

        } else {
            poseStack.translate(0.4F, 0.5F, 0.6F);

            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.scale(0.2F, 0.2F, 0.2F);
        }
        // Applied after the scale, so it moves the model in scaled units: in the GUI the 3.875 and
        // -2.3125 offsets become 1.9375 and about -1.156 pose units.
        poseStack.translate(ORIGIN_FIX_X, ORIGIN_FIX_Y, ORIGIN_FIX_Z);

        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
