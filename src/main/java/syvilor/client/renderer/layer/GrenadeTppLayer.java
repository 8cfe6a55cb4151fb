/*
 * Draws a grenade prop at a player's right hand in third person while GrenadeTppClientState
 * reports that player as holding one. The stack comes from that state by UUID, and an empty stack
 * falls back to an F1 grenade. One M67 and one F1 item renderer are created lazily and shared by
 * every layer instance. M67 stacks use the M67 renderer, every other stack the F1 renderer.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.grenade.GrenadeTppClientState;
import syvilor.client.renderer.tool.F1GrenadeRenderer;
import syvilor.client.renderer.tool.M67GrenadeRenderer;
import syvilor.items.ModItems;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Per-player TPP grenade prop. Draws the grenade held by a player, as
 * tracked in {@link GrenadeTppClientState}, near the right hand.
 */
public class GrenadeTppLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Static and built lazily in render, so both stay null until some player is first drawn
     * holding a grenade.
     */
    private static F1GrenadeRenderer f1Renderer;
    private static M67GrenadeRenderer m67Renderer;

    public GrenadeTppLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack,
                       MultiBufferSource buffer,
                       int packedLight,
                       AbstractClientPlayer player,
                       float limbSwing,
                       float limbSwingAmount,
                       float partialTick,
                       float ageInTicks,
                       float netHeadYaw,
                       float headPitch) {
        if (!GrenadeTppClientState.isHoldingGrenade(player.getUUID())) return;
        // The stored stack may be empty even while the holding flag is set, which the check below
        // handles.
        ItemStack stack = GrenadeTppClientState.stack(player.getUUID());

        if (stack.isEmpty()) {
            // No stack known — fall back to an F1 placeholder.
            stack = new ItemStack(ModItems.F1_GRENADE.get());
        }
        // Both are created on the first draw; after that these checks do nothing.
        if (f1Renderer == null) f1Renderer = new F1GrenadeRenderer();
        if (m67Renderer == null) m67Renderer = new M67GrenadeRenderer();

        poseStack.pushPose();
        // Hand position in the player's model space, scaled down to 0.8.
        poseStack.translate(0.22F, -0.62F, 0.18F);
        // Scaling after the translate shrinks the grenade about the hand point, not the player
        // origin.
        poseStack.scale(0.8F, 0.8F, 0.8F);
        // Only an M67 stack picks the M67 renderer; the F1 fallback and any other item go to the
        // F1 renderer.
        if (stack.is(ModItems.M67_GRENADE.get())) {
            // Uses the third-person right-hand display context and NO_OVERLAY, so no hurt tint is
            // applied to the prop.
            m67Renderer.renderByItem(
                    stack,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    poseStack,
                    buffer,
                    packedLight,
                    OverlayTexture.NO_OVERLAY);
        } else {
            f1Renderer.renderByItem(
                    stack,
                    ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,
                    poseStack,
                    buffer,
                    packedLight,
                    OverlayTexture.NO_OVERLAY);
        }
        // Restores the player's pose so the hand offset and scale do not reach later layers.
        poseStack.popPose();
    }
}
