// Stand-in for the host's ItemRenderer: only the members the mod calls; drawing does nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemRenderer {
    /**
     * A new empty model for any stack; the game looks up the item's own model.
     */
    public BakedModel getModel(ItemStack stack, Level level, LivingEntity entity, int seed) { return new BakedModel() {}; }

    public void render(ItemStack stack, ItemDisplayContext ctx, boolean leftHand, PoseStack poseStack,
                       MultiBufferSource buffer, int light, int overlay, BakedModel model) {}

    public void renderStatic(ItemStack stack, ItemDisplayContext ctx, int light, int overlay, PoseStack poseStack,
                             MultiBufferSource buffer, Level level, int seed) {}

    public void renderStatic(LivingEntity entity, ItemStack stack, ItemDisplayContext ctx, boolean leftHand,
                             PoseStack poseStack, MultiBufferSource buffer, Level level, int light, int overlay, int seed) {}
}
