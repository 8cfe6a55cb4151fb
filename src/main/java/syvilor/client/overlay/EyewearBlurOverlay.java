/*
 * Paints a pulsing, hazy eyewear overlay over the whole screen after the crosshair layer, scaled
 * by the alpha from EyewearBlurClientData. The code combines that alpha with a sine pulse into one
 * strength value. That value drives two full-screen washes, layered edge frames, drifting
 * horizontal smears, coloured side fringes and a dark central box, drawn in that order so later
 * layers sit on top. Nothing is drawn when there is no player, the GUI is hidden or the alpha is
 * near zero.
 */
package syvilor.client.overlay;

import syvilor.client.EyewearBlurClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class EyewearBlurOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        float alpha = EyewearBlurClientData.alpha();
        // Below 0.01 every derived alpha would round to almost nothing, so all the fills are
        // skipped.
        if (alpha <= 0.01f) return;

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Ticks plus the partial tick give a time that advances smoothly between game ticks, which
        // keeps the pulse and smear motion from stepping.
        float time = mc.player.tickCount + partial;
        // pulse swings between 0.64 and 1.0, with one cycle about every 15 ticks (2π / 0.42).
        float pulse = 0.82f + 0.18f * Mth.sin(time * 0.42f);
        float strength = alpha * pulse;

        // At strength 1 these give 26 and 16. The upper clamps only matter if the client data
        // returns an alpha above 1.
        int centerAlpha = Mth.clamp((int)(26 * strength), 0, 38);
        int vignetteAlpha = Mth.clamp((int)(16 * strength), 0, 26);

        g.fill(0, 0, w, h, (centerAlpha << 24) | 0xD7D4CC);
        g.fill(0, 0, w, h, (vignetteAlpha << 24) | 0x7A6D5D);

        drawEdgeBlur(g, w, h, strength);
        drawEyeSmear(g, w, h, strength, time);
        drawChromaticFringe(g, w, h, strength);

        // Faint dark tint over the central focus area.
        int focusW = (int)(w * Mth.lerp(strength, 0.62f, 0.46f));
        // As strength goes from 0 to 1 the box shrinks from 62%×48% to 46%×34% of the screen,
        // centred on the screen centre.
        int focusH = (int)(h * Mth.lerp(strength, 0.48f, 0.34f));
        int cx = w / 2;
        int cy = h / 2;
        int focusAlpha = Mth.clamp((int)(15 * strength), 0, 22);
        g.fill(cx - focusW / 2, cy - focusH / 2, cx + focusW / 2, cy + focusH / 2, (focusAlpha << 24) | 0x0D0D0D);
    }

    /**
     * Draws nine nested frames, each covering a band from the screen edge inward to a growing
     * inset. The outermost pixels are therefore covered by all nine layers and the innermost band
     * by one, which makes the haze thicken toward the edges. Example: with w=480, maxInsetX is 120
     * and the insets run 13, 26 … 120.
     */
    private static void drawEdgeBlur(GuiGraphics g, int w, int h, float strength) {
        int layers = 9;
        int maxInsetX = Math.max(42, w / 4);
        int maxInsetY = Math.max(32, h / 4);

        for (int i = 0; i < layers; i++) {
            float t = (i + 1f) / layers;
            int insetX = (int)(maxInsetX * t);
            int insetY = (int)(maxInsetY * t);
            // Per-layer alpha falls from 30 at the outer layer to 12.4 at the ninth before
            // strength is applied, capped at 40.
            int a = Mth.clamp((int)((30f - i * 2.2f) * strength), 0, 40);
            int color = (a << 24) | 0xCFCBC2;

            g.fill(0, 0, w, insetY, color);
            g.fill(0, h - insetY, w, h, color);
            g.fill(0, insetY, insetX, h - insetY, color);
            g.fill(w - insetX, insetY, w, h - insetY, color);
        }
    }

    /**
     * Draws ten thin horizontal streaks that alternate left and right of centre. Each has its own
     * phase, so they drift vertically within ±30% of the height and sway up to 10 px horizontally.
     */
    private static void drawEyeSmear(GuiGraphics g, int w, int h, float strength, float time) {
        int cx = w / 2;
        int cy = h / 2;
        int streaks = 10;

        for (int i = 0; i < streaks; i++) {
            float phase = time * 0.18f + i * 1.37f;
            float side = (i % 2 == 0) ? -1f : 1f;
            int y = (int)(cy + Mth.sin(phase) * h * 0.30f);
            // Half-length grows with the streak index and scales with strength, so at strength 0
            // each fill collapses to zero width.
            int len = (int)(w * (0.16f + i * 0.014f) * strength);
            int x = (int)(cx + side * w * (0.18f + i * 0.025f) + Mth.cos(phase) * 10f);
            // Streak thickness is 0.8% of the height, but never under 2 px.
            int h2 = Math.max(2, (int)(h * 0.008f));
            int a = Mth.clamp((int)((18f - i) * strength), 0, 24);
            g.fill(x - len, y, x + len, y + h2, (a << 24) | 0xE9E4DA);
        }
    }

    private static void drawChromaticFringe(GuiGraphics g, int w, int h, float strength) {
        // The shift is at least 1 px even at very low strength, so the top and bottom bands are
        // always offset.
        int shift = Mth.clamp((int)(6f * strength), 1, 7);
        int edge = Math.max(12, (int)(Math.min(w, h) * 0.045f));
        int a = Mth.clamp((int)(16f * strength), 0, 24);

        // The left and right bands use half the alpha of the top and bottom bands. The top band
        // starts shift px in from the left, and the bottom band stops shift px short of the right.
        g.fill(0, 0, edge, h, ((a / 2) << 24) | 0x78A6FF);
        g.fill(w - edge, 0, w, h, ((a / 2) << 24) | 0xFF8A65);
        g.fill(shift, 0, w, edge, (a << 24) | 0xEAE6DC);
        g.fill(0, h - edge, w - shift, h, (a << 24) | 0xD6D1C8);
    }
}
