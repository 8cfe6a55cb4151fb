/*
 * Draws the blood splatters held by BloodSplatterManager as textured quads and drives that
 * manager's lifecycle. Each post client tick advances its counter and expiry, and logging out
 * empties it. At the after-translucent-blocks stage each splatter still visible becomes one
 * camera-relative quad whose alpha follows its age, drawn in four passes, one per texture variant.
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

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class BloodSplatterRenderer {

    /**
     * Indexed by BloodSplatter.variant, which BloodSplatterManager draws with nextInt(4), so every
     * variant has a texture here.
     */
    private static final ResourceLocation[] TEXTURES = {
        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/blood_0.png"),
        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/blood_1.png"),
        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/blood_2.png"),
        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/misc/blood_3.png"),
    };

    // Small offset along normal to avoid z-fighting with the block face
    private static final float NORMAL_OFFSET = 0.005f;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        BloodSplatterManager.clientTick();
    }

    @SubscribeEvent
    public static void onLevelUnload(ClientPlayerNetworkEvent.LoggingOut event) {
        BloodSplatterManager.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Deque<BloodSplatter> splatters = BloodSplatterManager.getSplatters();
        if (splatters.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Vec3 camPos = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        long currentTick = BloodSplatterManager.getTick();
        int fadeStart = BloodSplatterManager.FADE_START_TICKS;
        int fadeEnd   = BloodSplatterManager.FADE_END_TICKS;

        // Group by variant so each variant uses the correct texture
        for (int v = 0; v < TEXTURES.length; v++) {
            final int variant = v;
            RenderType rt = RenderType.entityTranslucentCull(TEXTURES[v]);
            VertexConsumer consumer = bufferSource.getBuffer(rt);

            for (BloodSplatter sp : splatters) {
                if (sp.variant() != variant) continue;

                int alpha = computeAlpha(currentTick, sp.spawnTick(), fadeStart, fadeEnd);
                // A splatter whose age has reached fadeEnd has alpha 0 and is skipped; the manager
                // removes it on its next tick.
                if (alpha <= 0) continue;

                // The stage's pose stack is camera-relative, so positions are offset by the
                // camera; a splatter at x=100.5 seen from x=98 is translated by 2.5.
                double dx = sp.x() - camPos.x;
                double dy = sp.y() - camPos.y;
                double dz = sp.z() - camPos.z;

                // Light is sampled half a block out along the normal, in the open block in front
                // of the face, because the hit point lies on the face and BlockPos.containing
                // could land inside the solid block.
                int packedLight = LevelRenderer.getLightColor(mc.level,
                    BlockPos.containing(sp.x() + sp.nx() * 0.5, sp.y() + sp.ny() * 0.5, sp.z() + sp.nz() * 0.5));

                poseStack.pushPose();
                poseStack.translate(dx, dy, dz);
                renderSplatterQuad(poseStack, consumer, sp.nx(), sp.ny(), sp.nz(),
                                   sp.rotation(), sp.scale(), alpha, packedLight);
                poseStack.popPose();
            }

            bufferSource.endBatch(rt);
        }
    }

    /**
     * Full opacity until fadeStart, then linear to zero at fadeEnd; with 300 and 500, an age of
     * 400 gives t = 0.5 and alpha (int)127.5 = 127.
     */
    private static int computeAlpha(long currentTick, long spawnTick, int fadeStart, int fadeEnd) {
        long age = currentTick - spawnTick;
        if (age > fadeEnd) return 0;
        if (age < fadeStart) return 255;
        float t = (float)(age - fadeStart) / (fadeEnd - fadeStart);
        return (int)(255 * (1.0f - t));
    }

    /**
     * Renders a rotated quad on the surface defined by normal (nx, ny, nz).
     * The quad is centered at the local origin (already translated to the hit point).
     */
    private static void renderSplatterQuad(PoseStack poseStack, VertexConsumer consumer,
                                            float nx, float ny, float nz,
                                            float rotation, float halfSize, int alpha, int packedLight) {
        Vec3 normal = new Vec3(nx, ny, nz);

        // Pick a reference vector not parallel to normal
        Vec3 worldUp = Math.abs(ny) < 0.999f ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0);
        // right0 and up0 span the surface plane; worldUp switches to the x axis for floors and
        // ceilings because crossing with a parallel vector gives zero. For normal (0,1,0): right0
        // = (0,0,1), up0 = (1,0,0).
        Vec3 right0 = worldUp.cross(normal).normalize();
        Vec3 up0    = normal.cross(right0).normalize();

        // Apply per-splatter random rotation around the normal
        double cos = Math.cos(rotation);
        double sin = Math.sin(rotation);
        // Rotate right0 and up0 around the normal axis by `rotation` radians
        Vec3 right = right0.scale(cos).add(up0.scale(sin));
        Vec3 up    = right0.scale(-sin).add(up0.scale(cos));

        // Offset along normal to avoid z-fighting
        double ox = nx * NORMAL_OFFSET;
        double oy = ny * NORMAL_OFFSET;
        double oz = nz * NORMAL_OFFSET;

        // Scaling by halfSize makes each side 2·scale blocks long; scale 0.1 gives a 0.2-block
        // square.
        float rx = (float)(right.x * halfSize), ry = (float)(right.y * halfSize), rz = (float)(right.z * halfSize);
        float ux = (float)(up.x * halfSize),   uy = (float)(up.y * halfSize),   uz = (float)(up.z * halfSize);

        // 4 corners: bottom-left, bottom-right, top-right, top-left
        float[] xs = { (float)(ox - rx - ux), (float)(ox + rx - ux), (float)(ox + rx + ux), (float)(ox - rx + ux) };
        float[] ys = { (float)(oy - ry - uy), (float)(oy + ry - uy), (float)(oy + ry + uy), (float)(oy - ry + uy) };
        float[] zs = { (float)(oz - rz - uz), (float)(oz + rz - uz), (float)(oz + rz + uz), (float)(oz - rz + uz) };

        // v is 1 at the bottom corners and 0 at the top, so the texture is not drawn upside down.
        float[] us = { 0, 1, 1, 0 };
        float[] vs = { 1, 1, 0, 0 };

        var last = poseStack.last();
        var pose = last.pose();

        // In the floor example (BR−BL)×(TR−BR) points along +y, the normal, so the corners run
        // counterclockwise seen from outside the block and the culled render type keeps that face.
        for (int i = 0; i < 4; i++) {
            // The fixed dark red tints the texture, alpha carries the fade, and the normal is
            // transformed through the pose for lighting.
            consumer.addVertex(pose, xs[i], ys[i], zs[i])
                    .setColor(200, 20, 20, alpha)
                    .setUv(us[i], vs[i])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(packedLight)
                    .setNormal(last, nx, ny, nz);
        }
    }
}
