/*
 * Shows a temporary centred banner with animated dots and a fading sub-line, driven by a
 * wall-clock expiry. show() sets expireAtMs three seconds ahead and resets the frame counter. Each
 * render of the selected-item-name layer then checks the time remaining, clears the expiry once it
 * has passed, and fades the text, box and outline over the final second.
 */
package syvilor.client.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Overlay แสดงข้อความ "กำลังกลับเข้า Raid..." ชั่วคราว แล้วค่อยๆ fade out
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class RejoinOverlay {

    private static final long DISPLAY_DURATION_MS = 3000L;
    private static final long FADE_OUT_MS = 1000L;

    /**
     * -1 means inactive, and any negative value makes the render handler return at once.
     */
    private static long expireAtMs = -1L;
    /**
     * Counts rendered frames since show(), not game ticks, so the dot animation speed depends on
     * frame rate.
     */
    private static int tickCount = 0;

    /** เริ่มแสดง overlay เป็นเวลา DISPLAY_DURATION_MS */
    public static void show() {
        expireAtMs = System.currentTimeMillis() + DISPLAY_DURATION_MS;
        tickCount = 0;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        if (expireAtMs < 0) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        long now = System.currentTimeMillis();
        long remaining = expireAtMs - now;
        // The expiry is cleared only on a later frame that reaches this check, so it stays set
        // while there is no player or the GUI is hidden.
        if (remaining <= 0) {
            expireAtMs = -1;
            return;
        }

        tickCount++;

        GuiGraphics g = event.getGuiGraphics();
        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // Fade out ช่วงสุดท้าย
        float alpha = 1.0f;
        if (remaining < FADE_OUT_MS) {
            // Alpha falls linearly, so 500 ms left gives 0.5 and a textAlpha of 127.
            alpha = (float) remaining / FADE_OUT_MS;
        }
        int textAlpha = Math.min(255, Math.max(0, (int)(alpha * 255)));

        // จุดเคลื่อนที่ ...
        int dotPhase = (tickCount / 10) % 4;
        // A dot is added every 10 frames, cycling from 0 to 3 dots; frame 35 gives (35 / 10) % 4 =
        // 3 dots.
        String dots = ".".repeat(dotPhase);

        String mainText = "§e" + "กำลังกลับเข้า Raid" + dots;
        int color = (textAlpha << 24) | 0xFFD700; // สีทอง

        // กล่อง background
        g.pose().pushPose();

        int centerX = screenW / 2;
        int centerY = screenH / 2 - 30;
        // Width is measured with the current dots included, so the box widens and narrows slightly
        // as they cycle.
        int textWidth = mc.font.width(Component.literal(mainText));
        int boxPad = 20;
        int boxW = textWidth + boxPad * 2;
        int boxH = 50;

        int bgAlpha = (int)(alpha * 0xA0);
        int bgColor = bgAlpha << 24;
        // The fill and outline both span from 10 above to 30 below centerY, a 40-pixel band, with
        // background alpha peaking at 0xA0 and fading with the text.
        g.fill(centerX - boxW / 2, centerY - 10,
               centerX + boxW / 2, centerY + 30, bgColor);
        g.renderOutline(centerX - boxW / 2, centerY - 10, boxW, 40,
                        (textAlpha << 24) | 0xFFD700);

        // ข้อความ
        g.drawString(mc.font, "⏳", centerX - textWidth / 2 - 16, centerY, color);
        // The hourglass sits 16 pixels left of the text's centred start, while the main text is
        // shifted 4 to the right.
        g.drawString(mc.font, Component.literal(mainText), centerX - textWidth / 2 + 4, centerY, color);

        g.pose().popPose();

        // ข้อความย่อย
        if (remaining > FADE_OUT_MS) {
            // The sub-line appears only before the fade starts, at full alpha, and drops out
            // abruptly at the one-second mark.
            String subText = "กำลังซิงค์ข้อมูลอุปกรณ์และสเตตัส...";
            int subColor = (textAlpha << 24) | 0xAAAAAA;
            g.drawCenteredString(mc.font, Component.literal(subText), centerX, centerY + 55, subColor);
        }
    }
}
