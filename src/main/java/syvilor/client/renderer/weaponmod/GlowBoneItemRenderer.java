package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Item renderer that draws one named bone at full brightness, so a sight's reticle stays lit in
 * the dark. Every other bone keeps the light it is given.
 */
public class GlowBoneItemRenderer<T extends Item & GeoAnimatable> extends GeoItemRenderer<T> {

    /** Same packed light MountTextureLayer uses for its reticle quad. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private final String glowBoneName;

    public GlowBoneItemRenderer(GeoModel<T> model, String glowBoneName) {
        super(model);
        this.glowBoneName = glowBoneName;
    }

    @Override
    public void renderRecursively(PoseStack poseStack, T animatable, GeoBone bone, RenderType renderType,
                                  MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                                  float partialTick, int packedLight, int packedOverlay, int colour) {
        // The children of the glow bone are drawn from inside super with the light passed here,
        // so the whole subtree glows.
        int light = glowBoneName.equals(bone.getName()) ? FULL_BRIGHT : packedLight;
        super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer,
                isReRender, partialTick, light, packedOverlay, colour);
    }
}
