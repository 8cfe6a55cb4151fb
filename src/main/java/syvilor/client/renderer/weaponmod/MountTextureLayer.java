package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.client.model.weapon.WeaponModBones;
import syvilor.client.scope.ScopeLensTexture;
import syvilor.client.scope.ScopePipRenderer;
import syvilor.client.scope.ScopeState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.cache.object.GeoQuad;
import software.bernie.geckolib.cache.object.GeoVertex;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.RenderUtil;

/**
 * Layer that re-renders the mount sub-assembly of a weapon model with the PU scope
 * texture when a mount is installed, and draws the sight picture while aiming.
 */
public class MountTextureLayer<T extends GeoAnimatable> extends GeoRenderLayer<T> {

    private static final ResourceLocation PU_SCOPE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/puscope.png");
    /** Static PU scope picture texture. */
    private static final ResourceLocation PU_SCOPE_IMAGE =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pu_scope.png");

    /** Scale of the reticle quad relative to the picture bone. */
    private static final float RETICLE_SCALE = 1.2F;
    /** Reticle centre offset, as a fraction of the bone's width and height. */
    private static final float RETICLE_OFFSET_X = 0.0F;
    private static final float RETICLE_OFFSET_Y = -0.0F;

    /**
     * Maps the animatable to the gun stack that the mod checks read. It is applied twice per
     * render call.
     */
    private final Function<T, ItemStack> hostStack;

    public MountTextureLayer(GeoRenderer<T> entityRendererIn, Function<T, ItemStack> hostStack) {
        super(entityRendererIn);
        this.hostStack = hostStack;
    }

    @Override
    public void render(PoseStack poseStack, T animatable, BakedGeoModel bakedModel, @Nullable RenderType renderType,
                       MultiBufferSource bufferIn, @Nullable VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {

        if (!WeaponModBones.hasModInstalled(hostStack.apply(animatable), "mount")) {
            return;
        }

        GeoBone mountBone = bakedModel.getBone("mount").orElse(null);
        // The parent is required because siblings are hidden and shown again through it.
        if (mountBone == null || mountBone.getParent() == null) {
            return;
        }

        // Show only the mount's sub-assembly by hiding its siblings.
        mountBone.setHidden(false);
        // Hides the siblings so that the re-render below draws only the mount subtree.
        for (GeoBone sibling : mountBone.getParent().getChildBones()) {
            if (sibling != mountBone) sibling.setHidden(true);
        }

        // Bones hidden during the re-render pass below.
        ItemStack gun = hostStack.apply(animatable);
        GeoBone scopeBone = bakedModel.getBone("imgscope").orElse(null);
        List<GeoBone> suppressed = new ArrayList<>(2);
        if (!WeaponModBones.hasRingsOnMount(gun)) {
            // No rings on the mount: hide the stock rings.
            bakedModel.getBone("purings").ifPresent(suppressed::add);
        } else if (!WeaponModBones.hasScopeInRings(gun)) {
            // Rings without a scope in them: hide the PU scope so the empty rings stay open.
            bakedModel.getBone("PUScope").ifPresent(suppressed::add);
        }
        // The sight picture is drawn separately only while aiming and when no other bone is suppressed.
        boolean pipAiming = scopeBone != null && suppressed.isEmpty() && WeaponModBones.isAiming();
        // pipAiming is computed before the picture bone is added here. Once it is added, the list
        // is never empty.
        if (scopeBone != null) suppressed.add(scopeBone);
        // bone100 is hidden for the re-render whenever aiming, whether or not the sight picture is
        // drawn.
        if (WeaponModBones.isAiming()) {
            bakedModel.getBone("bone100").ifPresent(suppressed::add);
        }
        // Hidden flags live on the baked model, so every bone hidden here is shown again straight
        // after the re-render.
        for (GeoBone bone : suppressed) bone.setHidden(true);
        // Re-render the mount with the PU scope texture.
        RenderType additive = RenderType.entityCutoutNoCull(PU_SCOPE);
        getRenderer().reRender(bakedModel, poseStack, bufferIn, animatable, additive,
                bufferIn.getBuffer(additive), partialTick, packedLight, packedOverlay, -1);
        for (GeoBone bone : suppressed) bone.setHidden(false);

        if (pipAiming) {
            renderSightPicture(poseStack, animatable, bakedModel, mountBone, scopeBone, bufferIn, partialTick, packedLight, packedOverlay);
        }

        // End state: the siblings are visible and the mount bone is hidden, whatever its state on
        // entry.
        for (GeoBone sibling : mountBone.getParent().getChildBones()) {
            if (sibling != mountBone) sibling.setHidden(false);
        }
        mountBone.setHidden(true);
    }

    /**
     * Draws the sight picture bone on its own: the live scope view with a reticle
     * while scoping, otherwise a re-render with the static scope image.
     */
    private void renderSightPicture(PoseStack poseStack, T animatable, BakedGeoModel bakedModel,
                                     GeoBone mountBone, GeoBone scopeBone, MultiBufferSource bufferIn,
                                     float partialTick, int packedLight, int packedOverlay) {
        // Hide every sibling along the path from the picture bone up to the mount.
        List<GeoBone> sticky = new ArrayList<>();
        // Walks up from the picture bone. It stops at the mount bone, or at the root if the mount
        // is not an ancestor.
        GeoBone cursor = scopeBone;
        while (cursor != null && cursor != mountBone) {
            GeoBone parent = cursor.getParent();
            if (parent == null) break;
            for (GeoBone sib : parent.getChildBones()) {
                if (sib != cursor) { sib.setHidden(true); sticky.add(sib); }
            }
            cursor = parent;
        }

        // The live view is used only while scoping, and never during the scope pass itself.
        boolean live = ScopeState.isScoping() && !ScopeState.renderingScopePass;

        if (live) {
            // Live view captured by ScopePipRenderer, then the reticle on top of it.
            RenderType lens = RenderType.entityCutoutNoCull(ScopeLensTexture.location());
            drawPipQuad(poseStack, scopeBone, bufferIn.getBuffer(lens), packedOverlay);
            // Flushes the lens batch first so the reticle draws over it. This happens only when
            // the source is a BufferSource.
            if (bufferIn instanceof MultiBufferSource.BufferSource b) b.endBatch(lens);
            RenderType reticle = RenderType.entityTranslucent(PU_SCOPE_IMAGE);
            // V runs from 1 to 0, flipping the image vertically. The quad sits 0.02 in front of
            // the lens quad and is 1.2 times the bone size.
            drawLensQuad(poseStack, scopeBone, bufferIn.getBuffer(reticle), packedOverlay,
                    0f, 1f, 1f, 0f, 0.02f, RETICLE_SCALE, RETICLE_OFFSET_X, RETICLE_OFFSET_Y);
            if (bufferIn instanceof MultiBufferSource.BufferSource b) b.endBatch(reticle);
        } else {
            // Not scoping: re-render the picture bone with the static scope image.
            RenderType p = RenderType.entityCutoutNoCull(PU_SCOPE_IMAGE);
            getRenderer().reRender(bakedModel, poseStack, bufferIn, animatable, p,
                    bufferIn.getBuffer(p), partialTick, packedLight, packedOverlay, -1);
        }

        // Shows every sibling hidden during the walk again, so the path stays hidden only for this
        // draw.
        for (GeoBone h : sticky) h.setHidden(false);
    }

    /**
     * Draws the captured scope view on the picture bone, cropped horizontally to
     * a centred square so the view is not stretched.
     */
    private void drawPipQuad(PoseStack poseStack, GeoBone scopeBone,
                              VertexConsumer buffer, int packedOverlay) {
        RenderTarget pip = ScopePipRenderer.captureTarget();
        // Centred square crop in U; V keeps the full height.
        float core = pip.width > 0 ? Math.min(1f, (float) pip.height / pip.width) * 0.5f : 0.5f;
        float u0 = 0.5f - core;
        float u1 = 0.5f + core;
        drawLensQuad(poseStack, scopeBone, buffer, packedOverlay, u0, u1, 0f, 1f, 0f, 1f, 0f, 0f);
    }

    /**
     * Draws one full-bright flat quad per cube of the given bone, spanning the cube's
     * x/y bounds scaled and offset around its centre, at the middle of its z extent
     * shifted by {@code zInset}, with the given UV range.
     */
    private void drawLensQuad(PoseStack poseStack, GeoBone scopeBone, VertexConsumer buffer,
                              int packedOverlay, float u0, float u1, float v0, float v1,
                              float zInset, float scale, float offX, float offY) {
        java.util.List<GeoBone> chain = new java.util.ArrayList<>();
        // The bones are collected leaf to root and then reversed, because the matrices must be
        // applied from the root down.
        for (GeoBone b = scopeBone; b != null; b = b.getParent()) chain.add(b);
        java.util.Collections.reverse(chain);

        poseStack.pushPose();
        for (GeoBone b : chain) RenderUtil.prepMatrixForBone(poseStack, b);
        for (GeoCube cube : scopeBone.getCubes()) {
            poseStack.pushPose();
            RenderUtil.translateToPivotPoint(poseStack, cube);
            RenderUtil.rotateMatrixAroundCube(poseStack, cube);
            RenderUtil.translateAwayFromPivotPoint(poseStack, cube);

            // Bounds of the cube's vertices.
            PoseStack.Pose entry = poseStack.last();
            // While minX is still at its sentinel, the cube has no vertices and is skipped below.
            float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
            float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            float minZ = Float.MAX_VALUE, maxZ = -Float.MAX_VALUE;
            for (GeoQuad q : cube.quads()) {
                if (q == null) continue;
                for (GeoVertex vx : q.vertices()) {
                    minX = Math.min(minX, vx.position().x()); maxX = Math.max(maxX, vx.position().x());
                    minY = Math.min(minY, vx.position().y()); maxY = Math.max(maxY, vx.position().y());
                    minZ = Math.min(minZ, vx.position().z()); maxZ = Math.max(maxZ, vx.position().z());
                }
            }
            float w = maxX - minX, h = maxY - minY;
            // Cubes with no vertices or zero width or height produce no quad. The per-cube push is
            // popped before continuing.
            if (minX == Float.MAX_VALUE || w <= 0 || h <= 0) {
                poseStack.popPose();
                continue;
            }

            // Centre, scale and offset the rectangle; place it at the z midpoint plus zInset.
            float cx = (minX + maxX) * 0.5f + w * offX;
            float cy = (minY + maxY) * 0.5f + h * offY;
            float hw = w * scale * 0.5f;
            float hh = h * scale * 0.5f;
            minX = cx - hw; maxX = cx + hw; minY = cy - hh; maxY = cy + hh;
            float flatZ = (minZ + maxZ) * 0.5f + zInset;
            float vLo = v0, vHi = v1;
            // Light 0xF000F0 makes the quad full bright. The normal is fixed at +Z, and the
            // vertices go counter-clockwise from the min corner.
            buffer.addVertex(entry, minX, minY, flatZ).setColor(0xFFFFFFFF).setUv(u0, vLo).setOverlay(packedOverlay).setLight(0xF000F0).setNormal(entry, 0.0F, 0.0F, 1.0F);
            buffer.addVertex(entry, maxX, minY, flatZ).setColor(0xFFFFFFFF).setUv(u1, vLo).setOverlay(packedOverlay).setLight(0xF000F0).setNormal(entry, 0.0F, 0.0F, 1.0F);
            buffer.addVertex(entry, maxX, maxY, flatZ).setColor(0xFFFFFFFF).setUv(u1, vHi).setOverlay(packedOverlay).setLight(0xF000F0).setNormal(entry, 0.0F, 0.0F, 1.0F);
            buffer.addVertex(entry, minX, maxY, flatZ).setColor(0xFFFFFFFF).setUv(u0, vHi).setOverlay(packedOverlay).setLight(0xF000F0).setNormal(entry, 0.0F, 0.0F, 1.0F);

            poseStack.popPose();
        }
        poseStack.popPose();
    }
}
