/*
 * Draws the AKM magazine item through GeckoLib after applying one of two fixed placements chosen
 * by display context; the renderer keeps no state, so every call depends only on its arguments.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.akm.AKMMagItemModel;
import syvilor.items.firearm.AKMMagItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * AKM 30-round magazine. GUI has its own placement; every other display context, including first and third
 * person, uses the WORLD values, as in Glock17Mag17ItemRenderer.
 */
public class AKMMagItemRenderer extends GeoItemRenderer<AKMMagItem> {

    // Position, rotation and scale per display context
    private static final float GUI_POS_X   = 0.60f;
    private static final float GUI_POS_Y   = 0.0f;
    private static final float GUI_POS_Z   = 0.0f;
    private static final float GUI_ROT_Y   = 135f;
    private static final float GUI_ROT_X   = -15f;
    private static final float GUI_SCALE   = 0.20f;

    /**
     * Slightly smaller than the GUI scale and raised 0.30, these values apply to every non-GUI
     * context at once.
     */
    private static final float WORLD_POS_X = 0.50f;
    private static final float WORLD_POS_Y = 0.30f;
    private static final float WORLD_POS_Z = 0.50f;
    private static final float WORLD_ROT_Y = 135f;
    private static final float WORLD_ROT_X = -15f;
    private static final float WORLD_SCALE = 0.15f;

    public AKMMagItemRenderer() {
        super(new AKMMagItemModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // Push and pop keep these transforms from affecting whatever the caller draws next.
        poseStack.pushPose();
        // Only GUI is tested, so any other display context, present or added later, falls to the
        // world branch.
        if (transformType == ItemDisplayContext.GUI) {
            // Pose operations act on the vertices in reverse order: the model is scaled to 0.20,
            // tilted -15 degrees about X, turned 135 about Y, then moved 0.60 along X.
            poseStack.translate(GUI_POS_X, GUI_POS_Y, GUI_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(GUI_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(GUI_ROT_X));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            poseStack.translate(WORLD_POS_X, WORLD_POS_Y, WORLD_POS_Z);
            poseStack.mulPose(Axis.YP.rotationDegrees(WORLD_ROT_Y));
            poseStack.mulPose(Axis.XP.rotationDegrees(WORLD_ROT_X));
            poseStack.scale(WORLD_SCALE, WORLD_SCALE, WORLD_SCALE);
        }
        // The parent draw runs inside the pushed pose, so everything it renders inherits the
        // placement set above.
        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
