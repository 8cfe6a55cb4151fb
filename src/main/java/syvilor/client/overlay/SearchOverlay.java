/*
 * While ClientSearchState reports an active search, draws a countdown label and a progress graphic
 * below screen centre after the selected-item-name layer. Progress and seconds remaining are both
 * read with the frame's partial tick so they move smoothly between ticks.
 * StashRenderer.renderEatingOverlay draws the graphic centred on the same point as the label.
 */
package syvilor.client.overlay;

import syvilor.client.search.ClientSearchState;
import syvilor.gui.stash.render.StashRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class SearchOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        // Returns before reading the window or the partial tick, so inactive frames cost only
        // these two checks.
        if (!ClientSearchState.isActive()) return;

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float progress = ClientSearchState.getProgress(partialTick);
        float seconds = ClientSearchState.getSecondsRemaining(partialTick);

        int cx = sw / 2;
        int cy = sh / 2 + 40;

        // Shows one decimal place, e.g. 2.36 becomes "2.4s"; String.format uses the default
        // locale, so the separator may be a comma.
        String label = String.format("Searching... %.1fs", seconds);
        int textW = mc.font.width(label);
        // The label sits 26 pixels above the graphic's centre, in opaque light grey with a shadow.
        g.drawString(mc.font, Component.literal(label), cx - textW / 2, cy - 26, 0xFFDDDDDD, true);

        StashRenderer.renderEatingOverlay(g, cx, cy, progress);
    }
}
