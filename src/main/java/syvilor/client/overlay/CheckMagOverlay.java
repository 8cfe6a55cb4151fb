/*
 * Shows up to three right-aligned text lines, enlarged by SCALE, in the lower-right corner for a
 * set time after show is called. show stores the labels and an absolute wall-clock expiry in
 * static fields. Each render after the selected-item-name layer checks the expiry and redraws
 * whatever was last stored. A later call to show replaces all three lines and restarts the timer.
 */
package syvilor.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class CheckMagOverlay {

    private static String levelLabel   = "";
    private static String ammoName     = "";
    private static String chamberLabel = "";
    /**
     * -1 means show has never been called; after expiry the value stays stored, and the time
     * comparison hides the text.
     */
    private static long   expireAtMs   = -1L;

    private static final int MARGIN = 8;
    private static final float SCALE = 1.8f;

    /**
     * The labels must not be null, because the render calls isEmpty on each one.
     */
    public static void show(String levelLabel, String ammoName, String chamberLabel, long durationMs) {
        CheckMagOverlay.levelLabel   = levelLabel;
        CheckMagOverlay.ammoName     = ammoName;
        CheckMagOverlay.chamberLabel = chamberLabel;
        CheckMagOverlay.expireAtMs   = System.currentTimeMillis() + durationMs;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        if (expireAtMs < 0 || System.currentTimeMillis() > expireAtMs) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        int lineH = mc.font.lineHeight + 2;
        // Coordinates are divided by SCALE because the pose is scaled before drawing. x is the
        // right edge in scaled space, so a 480-wide screen gives (480 - 8) / 1.8 = 262.
        int x = (int) ((screenW - MARGIN) / SCALE);
        // The block starts three scaled line heights above the bottom margin; with a font height
        // of 9, lineH is 11 and a 270-high screen gives (270 - 8 - 59.4) / 1.8 = 112.
        int y = (int) ((screenH - MARGIN - lineH * 3 * SCALE) / SCALE);

        // Push and pop keep the scale from leaking into later GUI layers.
        g.pose().pushPose();
        g.pose().scale(SCALE, SCALE, 1f);

        // An empty label is skipped, but the other lines keep their fixed row offsets, so the rows
        // are not packed together.
        if (!levelLabel.isEmpty()) {
            int w = mc.font.width(levelLabel);
            // Subtracting the text width right-aligns each line on x. The last argument draws a
            // drop shadow, and the three lines use white, grey and orange.
            g.drawString(mc.font, levelLabel, x - w, y, 0xFFFFFF, true);
        }
        if (!ammoName.isEmpty()) {
            int w = mc.font.width(ammoName);
            g.drawString(mc.font, ammoName, x - w, y + lineH, 0xAAAAAA, true);
        }
        if (!chamberLabel.isEmpty()) {
            int w = mc.font.width(chamberLabel);
            g.drawString(mc.font, chamberLabel, x - w, y + lineH * 2, 0xFFAA55, true);
        }

        g.pose().popPose();
    }
}
