/*
 * Flashes a red tint over the whole screen after the crosshair layer, with heavier red bands along
 * all four edges. The strength is the alpha that HitHudEffectClientData computes for the current
 * partial tick. Nothing is drawn when there is no player, the GUI is hidden or that alpha is near
 * zero.
 */
package syvilor.client.overlay;

import syvilor.client.HitHudEffectClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class HitHudEffectOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        // The partial tick is passed in so the client data can interpolate the fade between game
        // ticks.
        float alpha = HitHudEffectClientData.alpha(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        if (alpha <= 0.01f) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        // At alpha 1 these give 70 and 135. The clamps only bite if alpha exceeds 1.
        int centerAlpha = Mth.clamp((int)(70 * alpha), 0, 90);
        int edgeAlpha = Mth.clamp((int)(135 * alpha), 0, 155);

        g.fill(0, 0, w, h, (centerAlpha << 24) | 0x7A0000);

        // Edge thickness is a ninth of the shorter side, but at least 18 px. For example, 480×270
        // gives 30.
        int edge = Math.max(18, Math.min(w, h) / 9);
        int edgeColor = (edgeAlpha << 24) | 0xA60000;
        // The four bands overlap at the corners, so the corners receive a double layer and look
        // darker.
        g.fill(0, 0, w, edge, edgeColor);
        g.fill(0, h - edge, w, h, edgeColor);
        g.fill(0, 0, edge, h, edgeColor);
        g.fill(w - edge, 0, w, h, edgeColor);
    }
}
