/*
 * Draws a panel on the right of the HUD that lists extraction points and the remaining raid time,
 * and slides in and out. Each frame after the selected-item-name layer, visibility read from
 * ExtractionClientData moves a persistent offset 8 pixels toward shown or hidden. The panel is
 * drawn at that offset whether or not it is on screen.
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
public class ExtractionListOverlay {
    /**
     * Horizontal offset from the shown position: 0 is fully shown, and 250 puts the panel's left
     * edge 30 pixels past the right screen edge.
     */
    private static float slideX = 250.0f;

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            return;
        }

        // Shown until its hide time, or through the raid's last 10 minutes.
        boolean visible = ExtractionClientData.showExtractionList
                && System.currentTimeMillis() < ExtractionClientData.extractionListHideTime
                || ExtractionClientData.shouldKeepExtractionListVisible();
        if (visible) {
            // At 8 pixels per frame a full slide from 250 takes 32 frames; the offset also
            // advances when there is no player.
            slideX = Math.max(0, slideX - 8);
        } else {
            slideX = Math.min(250, slideX + 8);
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        GuiGraphics g = event.getGuiGraphics();

        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int x = screenWidth - 220 + (int) slideX;
        int y = 10;

        g.fill(x, y, x + 170, y + 24, 0xCC7CB342);
        g.fill(x + 172, y, x + 218, y + 24, 0x88000000);

        g.drawString(mc.font, "Find an extraction point", x + 6, y + 7, 0xFFFFFF);

        // raidTimeRemaining is in seconds, so 605 shows as 10:05; at 600 or less the time turns
        // red.
        int minutes = ExtractionClientData.raidTimeRemaining / 60;
        int seconds = ExtractionClientData.raidTimeRemaining % 60;
        String timeText = String.format("%02d:%02d", minutes, seconds);

        int textColor = ExtractionClientData.raidTimeRemaining <= 600 ? 0xFF5555 : 0xFFFFFF;
        g.drawString(mc.font, timeText, x + 183, y + 7, textColor);

        y += 28;
        int index = 1;

        // Each entry is split on '|'. The first part is shown after EXIT01, EXIT02 and so on, in
        // white when the second part reads true and in red otherwise.
        for (String extract : ExtractionClientData.EXTRACTIONS) {
            String[] split = extract.split("\\|");
            String name = split[0];
            boolean available = Boolean.parseBoolean(split[1]);

            int color = available ? 0xFFFFFF : 0xFF5555;

            // 渲染背景
            g.fill(x, y, x + 170, y + 24, 0x88000000);
            g.fill(x + 172, y + 24, x + 218, y + 0, 0x88000000);

            // 撤离点名称
            g.drawString(mc.font, "EXIT" + String.format("%02d", index) + " " + name, x + 6, y + 7, color);

            y += 26;
            index++;
        }
    }
}
