/*
 * Draws bullet-hole decals as small textured squares lying on the hit surface, fading them out as
 * they age. Client ticks advance BulletHoleManager's clock and logging out empties its list. Each
 * frame after translucent blocks, the holes are drawn in two passes: ordinary holes with one
 * texture, then holes of hit type 3 with a glass texture and a larger square. computeAlpha turns
 * each hole's age into opacity, renderHole moves the pose to the hole and samples light, and
 * renderHoleQuad emits the four corners.
 */
package syvilor.client.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class BulletHoleRenderer {

    /**
     * Decal for every hit type except 3.
     */
    private static final ResourceLocation TEXTURE =
        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/bullet_hole.png");
    /**
     * Decal for hit type 3 only, drawn at HALF_SIZE_GLASS.
     */
    private static final ResourceLocation TEXTURE_GLASS =
        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/bullet_hole_glass.png");

    // fixed world-space half-size (blocks) — identical regardless of distance or zoom
    private static final float HALF_SIZE = 0.06f;
    // larger half-size for the glass crack texture
    private static final float HALF_SIZE_GLASS = 0.20f;
    // push the quad this many blocks outward along the normal to prevent z-fighting
    private static final float NORMAL_OFFSET = 0.004f;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Advances the tick count that getTick returns, which computeAlpha measures each hole's
        // age against.
        BulletHoleManager.clientTick();
    }

    @SubscribeEvent
    public static void onLevelUnload(ClientPlayerNetworkEvent.LoggingOut event) {
        // Empties the hole list on logout so holes from one world are not drawn in the next.
        BulletHoleManager.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the after-translucent-blocks stage draws; every other stage event returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Deque<BulletHole> holes = BulletHoleManager.getHoles();
        if (holes.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // Light sampling in renderHole reads mc.level, so nothing is drawn without a level.
        if (mc.level == null) return;

        Vec3 camPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        long currentTick = BulletHoleManager.getTick();
        // Holes stay fully opaque for 400 ticks, then fade linearly until they vanish at 600.
        int fadeStart = 400;
        int fadeEnd   = 600;

        // ─── non-glass holes ───
        VertexConsumer consumer = bufferSource.getBuffer(
            RenderType.entityTranslucentCull(TEXTURE));

        for (BulletHole hole : holes) {
            // Glass holes are skipped here and drawn in the second pass.
            if (hole.hitType() == 3) continue;
            int alpha = computeAlpha(currentTick, hole.spawnTick(), fadeStart, fadeEnd);
            if (alpha <= 0) continue;
            renderHole(poseStack, consumer, hole, camPos, alpha, HALF_SIZE, mc);
        }
        // Flushes the ordinary-hole quads now, so they are drawn at this stage with their own
        // texture.
        bufferSource.endBatch(RenderType.entityTranslucentCull(TEXTURE));

        // ─── glass holes (type 3) — glass texture, larger quad ───
        VertexConsumer consumerGlass = bufferSource.getBuffer(
            RenderType.entityTranslucentCull(TEXTURE_GLASS));

        for (BulletHole hole : holes) {
            if (hole.hitType() != 3) continue;
            int alpha = computeAlpha(currentTick, hole.spawnTick(), fadeStart, fadeEnd);
            if (alpha <= 0) continue;
            renderHole(poseStack, consumerGlass, hole, camPos, alpha, HALF_SIZE_GLASS, mc);
        }
        bufferSource.endBatch(RenderType.entityTranslucentCull(TEXTURE_GLASS));
    }

    /**
     * Maps age to 0..255; for example, age 500 gives 255 * (1 - 100 / 200) = 127.5, cast to 127,
     * and age 600 reaches 0 through the formula.
     */
    private static int computeAlpha(long currentTick, long spawnTick, int fadeStart, int fadeEnd) {
        long age = currentTick - spawnTick;
        if (age > fadeEnd) return 0;
        if (age < fadeStart) return 255;
        return (int)(255f * (1f - (float)(age - fadeStart) / (fadeEnd - fadeStart)));
    }

    /**
     * Positions are made camera-relative to match the event's pose stack. Light is sampled at the
     * block containing the hole point pushed slightly outward along the normal.
     */
    private static void renderHole(PoseStack poseStack, VertexConsumer consumer,
                                   BulletHole hole, Vec3 camPos, int alpha,
                                   float halfSize, Minecraft mc) {
        // Kept in double until the translate, so the float corner offsets in renderHoleQuad stay
        // small.
        double dx = hole.x() - camPos.x;
        double dy = hole.y() - camPos.y;
        double dz = hole.z() - camPos.z;

        // A point exactly on a block face can fall inside the solid block, whose light may read as
        // dark; the normal nudge moves the sample into the block in front of the face.
        int packedLight = LevelRenderer.getLightColor(
            mc.level, BlockPos.containing(
                hole.x() + hole.nx() * NORMAL_OFFSET,
                hole.y() + hole.ny() * NORMAL_OFFSET,
                hole.z() + hole.nz() * NORMAL_OFFSET));

        // Push and pop keep each hole's translation from leaking into the next hole or the
        // caller's pose.
        poseStack.pushPose();
        poseStack.translate(dx, dy, dz);

        renderHoleQuad(poseStack, consumer,
            hole.nx(), hole.ny(), hole.nz(), alpha, packedLight, halfSize);

        poseStack.popPose();
    }

    private static void renderHoleQuad(PoseStack poseStack, VertexConsumer consumer,
                                       float nx, float ny, float nz, int alpha, int packedLight,
                                       float halfSize) {
        // build an orthonormal basis from the world-up axis and the face normal
        Vec3 worldUp = Math.abs(ny) < 0.999f ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // For a vertical normal the fallback X axis is used, because crossing two parallel vectors
        // gives a zero vector that cannot be normalized. For normal (0,0,1): right = (0,1,0) ×
        // (0,0,1) = (1,0,0).
        Vec3 right = worldUp.cross(new Vec3(nx, ny, nz)).normalize();
        // Continuing the example, up = (0,0,1) × (1,0,0) = (0,1,0), so right, up and the normal
        // are mutually perpendicular.
        Vec3 up    = new Vec3(nx, ny, nz).cross(right).normalize();

        // push outward along normal to clear the surface
        double ox = nx * NORMAL_OFFSET;
        double oy = ny * NORMAL_OFFSET;
        double oz = nz * NORMAL_OFFSET;

        // corner offsets, halfSize in world blocks
        float r0x = (float)(right.x * halfSize); float r0y = (float)(right.y * halfSize); float r0z = (float)(right.z * halfSize);
        float u0x = (float)(up.x    * halfSize); float u0y = (float)(up.y    * halfSize); float u0z = (float)(up.z    * halfSize);

        // Corners run bottom-left, bottom-right, top-right, top-left in the right/up frame, which
        // is counter-clockwise seen from the side the normal points to.
        float[] xs = {
            (float)(ox - r0x - u0x), (float)(ox + r0x - u0x),
            (float)(ox + r0x + u0x), (float)(ox - r0x + u0x)
        };
        float[] ys = {
            (float)(oy - r0y - u0y), (float)(oy + r0y - u0y),
            (float)(oy + r0y + u0y), (float)(oy - r0y + u0y)
        };
        float[] zs = {
            (float)(oz - r0z - u0z), (float)(oz + r0z - u0z),
            (float)(oz + r0z + u0z), (float)(oz - r0z + u0z)
        };
        // V axis reversed relative to the corner order
        float[] us = {0f, 1f, 1f, 0f};
        // Texture V = 0 is the top row of the image, so the +up edge gets V = 0 and the picture
        // appears upright.
        float[] vs = {1f, 1f, 0f, 0f};

        PoseStack.Pose last = poseStack.last();
        Matrix4f pose = last.pose();

        // Colour stays white; only alpha varies, so the texture's own colours are kept while it
        // fades.
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose, xs[i], ys[i], zs[i])
                    .setColor(255, 255, 255, alpha)
                    .setUv(us[i], vs[i])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(last, nx, ny, nz);
        }
    }
}
