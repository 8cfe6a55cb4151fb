/*
 * Draws an item stack as a 3D model inside a clipped rectangle of a GUI screen, posed by a
 * PreviewCamera's zoom, pitch and yaw. render skips empty stacks, clips to the rectangle with a
 * scissor and hands off to renderUnclipped. renderUnclipped builds the pose, picks lighting from
 * the model, draws through the item renderer, flushes the batch and then restores lighting, the
 * pose stack and the depth test.
 */
package syvilor.client.preview.render;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.preview.camera.PreviewCamera;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.MosinItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.opengl.GL11;

public class PreviewRenderer {

    public void render(GuiGraphics g, ItemStack stack, int centerX, int centerY, int baseSize,
                       PreviewCamera camera, int x0, int y0, int x1, int y1) {
        // Returning before the scissor is enabled means no scissor is left on for an empty stack.
        if (stack.isEmpty()) return;
        // Enable and disable must stay paired around the draw, or later GUI drawing stays clipped
        // to this rectangle.
        g.enableScissor(x0, y0, x1, y1);
        renderUnclipped(g, stack, centerX, centerY, baseSize, camera);
        g.disableScissor();
    }

    private void renderUnclipped(GuiGraphics g, ItemStack stack, int centerX, int centerY, int baseSize,
                                 PreviewCamera camera) {
        var mc = Minecraft.getInstance();
        BakedModel bakedModel = mc.getItemRenderer().getModel(stack, mc.level, mc.player, 0);
        PoseStack poseStack = g.pose();
        poseStack.pushPose();
        poseStack.translate(centerX, centerY, 150 + (bakedModel.isGui3d() ? 50 : 0));
        // Y is negated because GUI y grows downward while model y grows upward. With baseSize 16
        // and zoom 2 the scale is (32, -32, 32).
        poseStack.scale(baseSize * camera.getZoom(), -baseSize * camera.getZoom(), baseSize * camera.getZoom());
        // Later pose multiplications reach the vertices first, so the model spins by yaw about its
        // own vertical axis and is then tilted by pitch.
        poseStack.mulPose(Axis.XP.rotationDegrees(camera.getPitch()));
        poseStack.mulPose(Axis.YP.rotationDegrees(camera.getYaw()));
        // These two item types get an extra quarter turn on Y and Z, applied in model space before
        // the camera rotations.
        if (stack.getItem() instanceof M9A3Item) {
            poseStack.mulPose(Axis.YP.rotationDegrees(-90.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));
        }
        if (stack.getItem() instanceof MosinItem) {
            poseStack.mulPose(Axis.YP.rotationDegrees(-90.0f));
            poseStack.mulPose(Axis.ZP.rotationDegrees(90.0f));
        }
        // Models that don't use block light get flat item lighting; all others get 3D item
        // lighting.
        boolean flatLight = !bakedModel.usesBlockLight();
        if (flatLight) Lighting.setupForFlatItems();
        else           Lighting.setupFor3DItems();
        MultiBufferSource.BufferSource buffer = g.bufferSource();
        RenderSystem.enableDepthTest();
        // GL_LEQUAL, so the model's own faces hide each other correctly, and the Z offset above
        // keeps it in front of the GUI. It is set to GL_LEQUAL again after the flush.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        mc.getItemRenderer().render(stack, ItemDisplayContext.GUI, false,
                poseStack, buffer, 15728880, OverlayTexture.NO_OVERLAY, bakedModel);
        // Flushing here draws the buffered geometry while this lighting, depth function and pose
        // are still in effect.
        buffer.endBatch();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        // Lighting is reset to the 3D item setup even when flat lighting was used.
        Lighting.setupFor3DItems();
        poseStack.popPose();
        RenderSystem.disableDepthTest();
    }
}
