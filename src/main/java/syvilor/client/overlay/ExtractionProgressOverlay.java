/*
 * Draws an extraction status panel near the top-right of the HUD after the selected-item-name
 * layer on every frame. It reads the raid clock, the current extraction point's name and its
 * countdown from the shared ExtractionClientData fields. The top bar holds a fixed instruction and
 * the raid time, and the bottom bar holds the extraction name and its seconds. The panel is never
 * skipped. Instead, slideX moves it fully on screen while showExtractionInfo is set and pushes it
 * past the right edge when it is not.
 */
package syvilor.client.overlay;

import syvilor.client.ExtractionClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class ExtractionProgressOverlay {

    /**
     * Horizontal offset in GUI pixels: 0 means fully shown. At 250 the panel starts 30 px beyond
     * the screen's right edge, so it is hidden.
     */
    private static float slideX = 250f;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {

        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;

        // Slide the panel in from the right while extraction info is shown, out otherwise
        if (ExtractionClientData.showExtractionInfo) {
            // Moves 8 px per rendered frame, so a full slide from 250 to 0 takes 32 frames, and
            // its speed depends on frame rate.
            slideX = Math.max(0, slideX - 8);
        } else {
            slideX = Math.min(250f, slideX + 8);
        }

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();

        int screenWidth = mc.getWindow().getGuiScaledWidth();

        // Example: with a scaled width of 480 and slideX 0, x is 260 and the panel's right edge at
        // x+218 lands at 478.
        int x = screenWidth - 220 + (int)slideX;
        int y = 10;

        // ── TOP BAR ─────────────────────────────

        g.fill(x, y, x + 170, y + 24, 0xCC7CB342);
        g.fill(x + 172, y, x + 218, y + 24, 0x88000000); // Center Black

        g.drawString(
                mc.font,
                "Stay in the extraction point",
                x + 6,
                y + 7,
                0x111111,
                false
        );

        // raidTimeRemaining is read as whole seconds, so 725 gives minutes 12 and seconds 5, shown
        // as "12:05".
        int minutes =
                ExtractionClientData.raidTimeRemaining / 60;

        int seconds =
                ExtractionClientData.raidTimeRemaining % 60;

        String raidTimeText =
                String.format("%02d:%02d", minutes, seconds);

        // The raid clock turns red once 600 seconds (10:00) or less remain.
        int timeColor =
                ExtractionClientData.raidTimeRemaining <= 600
                ? 0xFF5555
                : 0xFFFFFF;

        g.drawString(
                mc.font,
                raidTimeText,
                x + 183,
                y + 7,
                timeColor
        );

        // ── BOTTOM BAR ──────────────────────────

        g.fill(x + 172, y + 53, x + 218, y + 26, 0x88000000);
        g.fill(x, y + 53, x + 170, y + 26, 0x88000000);

        String exfilText =
                "EXFIL " +
                ExtractionClientData.currentExtractionName;

        g.drawString(
                mc.font,
                exfilText,
                x + 6,
                y + 34,
                0xAFFF55,
                false
        );

        // The extraction time is rounded up, so 4.2 shows as "05" and only reaches "00" at zero or
        // below. Values of 100 or more print three digits after the fixed "00:".
        String timer =
                String.format(
                        "%02d",
                        (int) Math.ceil(
                                ExtractionClientData.currentExtractionTime
                        )
                );

        g.drawString(
                mc.font,
                "00:" + timer,
                x + 183,
                y + 34,
                0xFF0000
        );
    }
}
