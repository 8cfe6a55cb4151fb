/*
 * Renders the mount item in one of two forms. It looks up the stack's ModHost, and when the scope
 * slot holds the XPS3-2 item it draws a scoped rail model and that sight together. Both are drawn
 * through shared static renderers under one transform. Otherwise it draws the bare mount with its
 * own model and a separate placement.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.MFIHKMountModel;
import syvilor.client.model.weaponmod.MFIHKMountScopedModel;
import syvilor.client.model.weaponmod.XPS32OnMountModel;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.MFIHKMountItem;
import syvilor.items.weaponmod.ModHost;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class MFIHKMountRenderer extends GeoItemRenderer<MFIHKMountItem> {

    /**
     * Offset applied to the mount-with-sight assembly after the display transform.
     */
    private static final float ORIGIN_FIX_X = 0.0F;
    private static final float ORIGIN_FIX_Y = 3.875F;
    private static final float ORIGIN_FIX_Z = -2.3125F;

    /** GUI scale of the mount with an XPS3-2 installed. */
    private static final float SCOPED_SCALE = 0.4F;

    /**
     * Shared by all instances; it is given the installed sight's stack, not the mount's, when
     * drawing.
     */
    private static final GeoItemRenderer<EOTechXPS32Item> SIGHT_RENDERER =
            new GlowBoneItemRenderer<>(new XPS32OnMountModel(), "mark");
    private static final GeoItemRenderer<MFIHKMountItem> SCOPED_RAIL_RENDERER =
            new GeoItemRenderer(new MFIHKMountScopedModel());

    public MFIHKMountRenderer() {
        super(new MFIHKMountModel());
    }

    /** Returns the {@link ModItems#EOTECH_XPS3_2} installed in the scope slot, or an empty stack. */
    private static ItemStack installedSight(ItemStack stack) {
        ModHost host = ModHost.of(stack);
        // A stack with no mod host, or a scope slot holding any other item, yields EMPTY and so
        // leads to the bare mount path.
        if (host == null) return ItemStack.EMPTY;
        ItemStack mod = host.getInstalledModStack(stack, "scope");
        return mod.is(ModItems.EOTECH_XPS3_2.get()) ? mod : ItemStack.EMPTY;
    }

    /**
     * With an XPS3-2 installed the mount is drawn together with the sight;
     * otherwise the bare mount model is drawn.
     */
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack poseStack,
                             MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        ItemStack sight = installedSight(stack);
        // The early return skips the bare-mount push and pop below; renderScopedAssembly balances
        // its own pose.
        if (!sight.isEmpty()) {
            renderScopedAssembly(stack, sight, ctx, poseStack, bufferSource, packedLight, packedOverlay);
            return;
        }

        poseStack.pushPose();
        if (ctx == ItemDisplayContext.GUI) {
            poseStack.translate(0.6F, 0.1F, 0.0F);
            // The bare GUI icon is turned 135 degrees about Y and tilted -15 degrees about X, at
            // 0.4 scale.
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4F, 0.4F, 0.4F);
        } else {
            poseStack.translate(0.4F, 0.5F, 0.6F);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.scale(0.2F, 0.2F, 0.2F);
        }
        super.renderByItem(stack, ctx, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }

    /** Renders the scoped rail and the installed sight in one transform. */
    private void renderScopedAssembly(ItemStack mount, ItemStack sight, ItemDisplayContext ctx,
                                      PoseStack poseStack, MultiBufferSource bufferSource,
                                      int packedLight, int packedOverlay) {
        poseStack.pushPose();
        if (ctx == ItemDisplayContext.GUI) {
            poseStack.translate(2.2F, -0.6F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            poseStack.scale(SCOPED_SCALE, SCOPED_SCALE, SCOPED_SCALE);
        } else {
            poseStack.translate(0.4F, 0.5F, 0.6F);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0F));
            // Outside the GUI the assembly uses 0.14 scale, smaller than the bare mount's 0.2.
            poseStack.scale(0.14F, 0.14F, 0.14F);
        }
        // Same offset values as the standalone sight renderer. Because it is applied after
        // scaling, in the GUI it moves the model by 0.4 × 3.875 = 1.55 and 0.4 × -2.3125 = -0.925
        // pose units.
        poseStack.translate(ORIGIN_FIX_X, ORIGIN_FIX_Y, ORIGIN_FIX_Z);
        // Rail first, then sight, both under the same pose so the sight stays aligned on the rail;
        // both draw before the pop.
        SCOPED_RAIL_RENDERER.renderByItem(mount, ctx, poseStack, bufferSource, packedLight, packedOverlay);
        SIGHT_RENDERER.renderByItem(sight, ctx, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
