/*
 * Renders the slide item with its GeckoLib model, wrapping the default render in a pushed pose
 * that differs only between the GUI and all other display contexts.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.Glock17SlideModel;
import syvilor.items.weaponmod.Glock17SlideItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class Glock17SlideRenderer extends GeoItemRenderer<Glock17SlideItem> {

    public Glock17SlideRenderer() {
        super(new Glock17SlideModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        // Inventory icon: turned 90 degrees about Y and drawn at 0.35 scale, larger than the 0.2
        // used elsewhere.
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(0.4F, 0.1F, 0.0F);

            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.scale(0.35F, 0.35F, 0.35F);

        } else {
            poseStack.translate(0.4F, 0.5F, 0.6F);

            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.scale(0.2F, 0.2F, 0.2F);
        }

        // Runs with the transforms above already on the stack; the pop after it restores the
        // caller's pose.
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
