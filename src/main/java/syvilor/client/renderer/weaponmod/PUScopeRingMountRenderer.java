/*
 * Draws the scope ring mount item through GeckoLib, hiding bones that WeaponModBones reports as
 * hidden for the current stack. The model is placed and scaled differently depending on whether
 * any mod is installed on the stack. renderByItem wraps its transforms in a push/pop pair, so the
 * translate, rotate and scale affect only this item's draw. renderRecursively is the per-bone hook
 * where hidden bones are dropped.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.model.weaponmod.PUScopeRingMountModel;
import syvilor.items.weaponmod.PUScopeRingMountItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class PUScopeRingMountRenderer extends GeoItemRenderer<PUScopeRingMountItem> {

    private static final float GUI_SCOPED_X = 0.6f;
    private static final float GUI_SCOPED_Y = 0.08f;
    private static final float GUI_SCOPED_SCALE = 0.22f;

    public PUScopeRingMountRenderer() {
        super(new PUScopeRingMountModel());
    }

    @Override
    public void renderRecursively(PoseStack poseStack, PUScopeRingMountItem animatable,
                                  GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer,
                                  boolean isReRender, float partialTick,
                                  int packedLight, int packedOverlay, int colour) {
        // Returning before calling super skips this bone and everything super would have drawn
        // beneath it.
        if (WeaponModBones.isHiddenForRingMount(bone.getName(), getCurrentItemStack()))
            return;
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource,
                buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        // Any installed mod counts here. With a mod present the mount is drawn smaller: 0.22
        // instead of 0.5 in the GUI, and 0.09 instead of 0.2 elsewhere.
        boolean hasOptic = WeaponModBones.hasAnyModInstalled(stack);

        if (context == ItemDisplayContext.GUI) {
            if (hasOptic) {

                poseStack.translate(GUI_SCOPED_X, GUI_SCOPED_Y, 0.0f);

                // Every branch uses the same 135° yaw and -15° tilt; only the translation and the
                // scale differ.
                poseStack.mulPose(Axis.YP.rotationDegrees(135.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(-15.0f));
                poseStack.scale(GUI_SCOPED_SCALE, GUI_SCOPED_SCALE, GUI_SCOPED_SCALE);
            } else {

                poseStack.translate(0.65f, 0f, 0f);

                poseStack.mulPose(Axis.YP.rotationDegrees(135.0f));
                poseStack.mulPose(Axis.XP.rotationDegrees(-15.0f));
                poseStack.scale(0.5f, 0.5f, 0.5f);
            }
        } else {

            float scale = hasOptic ? 0.09f : 0.2f;
            // Outside the GUI the model is centred at 0.5 on x and z. It is raised slightly more
            // when a mod is installed: 0.36 instead of 0.3.
            poseStack.translate(0.5f, hasOptic ? 0.36f : 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0f));

            poseStack.scale(scale, scale, scale);
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);

        // Popping restores the caller's pose, so these transforms don't leak into whatever renders
        // next with the same stack.
        poseStack.popPose();
    }
}
