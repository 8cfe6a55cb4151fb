/*
 * Draws an extraction countdown box near the bottom centre of the HUD whenever
 * clientExtractionTime is positive, fading it in and out. It hooks the post-render event of the
 * selected-item-name layer only, so it draws once per frame. The alpha field carries the fade
 * between frames.
 */
package syvilor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class ExtractionZoneOverlay {

    /**
     * Seconds left on the extraction countdown. A value of zero or less hides the box.
     */
    public static float clientExtractionTime = 0.0f;
    private static float alpha = 0.0f;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Filtering to this one layer keeps the per-frame fade step from running once for every
        // HUD layer.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics guiGraphics = event.getGuiGraphics();

        boolean visible = clientExtractionTime > 0.0f;
        float targetAlpha = visible ? 1.0f : 0.0f;
        // Each frame closes 15% of the gap to the target. Starting from 0, alpha reaches 0.15
        // after one frame and 0.2775 after two. Because it is stepped per frame, the fade speed
        // depends on frame rate.
        alpha += (targetAlpha - alpha) * 0.15f;

        // Below 0.01 the box is skipped. During fade-out the label can read 0.0 until alpha drops
        // under this threshold.
        if (alpha < 0.01f) return;

        int screenWidth = guiGraphics.guiWidth();
        int screenHeight = guiGraphics.guiHeight();

        int boxWidth = 120;
        int boxHeight = 24;
        // The box is centred horizontally; on a GUI 480 wide, x is 180.
        int x = (screenWidth - boxWidth) / 2;
        int y = screenHeight - 60; // Offset from the bottom of the GUI

        // Colors mimicking Tarkov green
        int bgAlpha = (int)(alpha * 120.0f);
        // Background opacity peaks at 120 of 255. The three constants OR together into one RGB
        // value under that alpha byte.
        int bgColor = (bgAlpha << 24) | 0x8C0000 | 0x00BE00 | 0x32;
        
        int textAlpha = (int)(alpha * 255.0f);
        int textColor = (textAlpha << 24) | 0x00FFFFFF; // White
        int iconColor = (textAlpha << 24) | 0x00111111; // Darkish for the running man icon

        // Draw background
        guiGraphics.fill(x, y, x + boxWidth, y + boxHeight, bgColor);

        // Draw icon (simple text representation of the running man)
        guiGraphics.drawString(mc.font, "|\uD83C\uDFC3|", x + 8, y + 8, iconColor, false);
        
        // Draw text
        String text = String.format("Extraction in %.1f", clientExtractionTime);
        // Both the icon and the countdown text are drawn in iconColor.
        guiGraphics.drawString(mc.font, text, x + 26, y + 8, iconColor, false);
    }
}
