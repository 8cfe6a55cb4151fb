/*
 * While an eat action is in progress, draws a countdown label and a progress graphic just below
 * the screen centre, once per frame after the selected-item-name layer; the state comes from
 * ClientEatingState and StashRenderer draws the graphic.
 */
package syvilor.client.overlay;

import syvilor.client.eating.ClientEatingState;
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
public class EatingOverlay {
    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            return;
        }
        if (!ClientEatingState.isEating()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int sw = mc.getWindow().getGuiScaledWidth();
        int sh = mc.getWindow().getGuiScaledHeight();
        float progress = ClientEatingState.getProgress();
        // Ticks are converted at 20 per second, so 30 remaining ticks show as 1.5s.
        float seconds = ClientEatingState.getTicksRemaining() / 20.0f;
        int cx = sw / 2;
        int cy = sh / 2 + 40;

        String label = String.format("%s... %.1fs", ClientEatingState.getLabel(), seconds);
        int textW = mc.font.width(label);
        // The label sits 26 pixels above the graphic's centre, which is 40 pixels below the middle
        // of the screen.
        g.drawString(mc.font, Component.literal(label), cx - textW / 2, cy - 26, 0xFFDDDDDD, true);
        StashRenderer.renderEatingOverlay(g, cx, cy, progress);
    }
}
