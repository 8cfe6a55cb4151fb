/*
 * Shows floating damage numbers in the world, only while the player is in creative mode. Client
 * ticks age and expire entries in DamageNumberManager and logging out empties it. After entities
 * are drawn, each entry becomes a camera-facing text label that rises and fades with age. The
 * label shows the rounded damage, a short ammo name and a head marker, coloured by body part.
 */
package syvilor.client.weapon;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Deque;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class DamageNumberRenderer {

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        DamageNumberManager.clientTick();
    }

    @SubscribeEvent
    public static void onLevelUnload(ClientPlayerNetworkEvent.LoggingOut event) {
        DamageNumberManager.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        // Numbers are recorded in every mode but drawn only in creative.
        if (!isCreativeMode()) return;

        Deque<DamageNumberManager.DamageNumber> dnList = DamageNumberManager.getNumbers();
        if (dnList.isEmpty()) return;

        Vec3 cam = event.getCamera().getPosition();
        PoseStack ps = event.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        Font font = mc.font;
        long now = DamageNumberManager.getTick();
        int tFade = DamageNumberManager.FADE_TICKS;

        for (var dn : dnList) {
            long age = now - dn.spawnTick();
            // Age 10 of 40 gives tAge 0.25 and alpha (int) 191.25 = 191.
            float tAge = (float) age / tFade;

            // Alpha from age, applied to base color
            int alpha = (int)(255f * (1f - tAge));
            // Entries aged 40 or more give alpha 0 or less and are skipped, even before the
            // manager has removed them.
            if (alpha <= 0) continue;

            // Slow rise: 0.04 blocks/tick
            double worldY = dn.y() + age * 0.04;

            ps.pushPose();
            ps.translate(dn.x() - cam.x, worldY - cam.y, dn.z() - cam.z);

            // Face/billboard to camera like vanilla labels
            ps.mulPose(event.getCamera().rotation());

            // Negative Y scale keeps the text upright
            float scale = 0.025f;
            // One font pixel becomes 0.025 blocks.
            ps.scale(scale, -scale, scale);

            String text = buildText(dn);
            // The colour's own alpha bits are masked off and replaced with the faded value.
            int argb = (alpha << 24) | (baseColor(dn.bodyPart()) & 0x00FFFFFF);

            // drawInBatch(text, centeredX, y, color, dropShadow, matrix, buf, mode, bgColor, light)
            float tx = -font.width(text) / 2f;
            font.drawInBatch(text, tx, 0, argb, false,
                             ps.last().pose(), buf,
                             Font.DisplayMode.SEE_THROUGH, 0, 0xF000F0);

            ps.popPose();
        }

        // Flushes all queued labels at this stage.
        buf.endBatch();
    }

    private static String buildText(DamageNumberManager.DamageNumber dn) {
        // Damage 12.6 rounds to 13; a head hit then reads "HEAD  13 [FMJ]".
        int dmg = Math.round(dn.damage());
        String ammo = shortAmmoName(dn.ammoKey());
        return switch (dn.bodyPart()) {
            case 0  -> "HEAD  " + dmg + " [" + ammo + "]";
            default -> dmg + " [" + ammo + "]";
        };
    }

    /** Extracts a short readable ammo name, e.g. "syvilor:ammo_9x19mm_fmj" → "FMJ" */
    private static String shortAmmoName(String ammoKey) {
        if (ammoKey == null || ammoKey.isEmpty()) return "?";
        int colon = ammoKey.indexOf(':');
        String path = colon >= 0 ? ammoKey.substring(colon + 1) : ammoKey;
        // take the tokens after the first token containing a digit (the caliber)
        String[] parts = path.split("_");
        if (parts.length >= 2) {
            StringBuilder sb = new StringBuilder();
            boolean pastCaliber = false;
            for (String p : parts) {
                if (!pastCaliber && p.matches(".*\\d.*")) { pastCaliber = true; continue; }
                if (pastCaliber) {
                    if (sb.length() > 0) sb.append(" ");
                    sb.append(p.toUpperCase());
                }
            }
            if (sb.length() > 0) return sb.toString();
        }
        return path.toUpperCase();
    }

    private static boolean isCreativeMode() {
        Minecraft mc = Minecraft.getInstance();
        // Checked separately from onRenderLevel's guard because gameMode can be null even when
        // player is set.
        return mc.player != null
            && mc.gameMode != null
            && mc.gameMode.getPlayerMode() == GameType.CREATIVE;
    }

    private static int baseColor(byte part) {
        return switch (part) {
            case 0  -> 0xFFAA00; // head
            case 1  -> 0xFF3333;
            case 2  -> 0xFF6633;
            // Any body part other than 0, 1 and 2 falls back to grey.
            default -> 0xCCCCCC;
        };
    }
}
