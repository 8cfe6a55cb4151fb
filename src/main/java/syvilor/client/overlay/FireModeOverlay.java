/*
 * Shows a short label, such as a fire mode name, enlarged in the bottom-right corner for a limited
 * time. show() stores the label and an absolute expiry time in shared static fields. The render
 * handler, run after the selected-item-name layer, draws the label until that time passes. It
 * scales the pose by SCALE and right-aligns the text inside the scaled space.
 */
package syvilor.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Briefly shows the current fire mode label, scaled up, in the bottom-right
 * corner of the screen.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class FireModeOverlay {

    private static String label = "";
    /**
     * -1 means nothing has been shown yet. Otherwise it holds a wall-clock time in milliseconds.
     */
    private static long expireAtMs = -1L;

    private static final int MARGIN = 8;
    private static final float SCALE = 1.8f;

    /**
     * Each call replaces the current label and restarts the timer. A zero duration can still show
     * for the remainder of the same millisecond, because expiry uses a strict greater-than check.
     */
    public static void show(String label, long durationMs) {
        FireModeOverlay.label = label;
        FireModeOverlay.expireAtMs = System.currentTimeMillis() + durationMs;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        if (expireAtMs < 0 || System.currentTimeMillis() > expireAtMs) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        if (label.isEmpty()) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // Bottom-right anchor, converted into the scaled coordinate space.
        int lineH = mc.font.lineHeight + 2;
        // Coordinates are divided by SCALE because drawing happens after the pose is scaled.
        // Example: a width of 480 gives (472)/1.8 = 262, which maps back to about 472 on screen.
        int x = (int) ((screenW - MARGIN) / SCALE);
        int y = (int) ((screenH - MARGIN - lineH * SCALE) / SCALE);

        g.pose().pushPose();
        g.pose().scale(SCALE, SCALE, 1.0f);
        int w = mc.font.width(label);
        // The width is measured in unscaled font units and subtracted in the scaled space, so the
        // label's right edge sits at the margin.
        g.drawString(mc.font, label, x - w, y, 0xFFFFFF, true);
        g.pose().popPose();
    }
}
