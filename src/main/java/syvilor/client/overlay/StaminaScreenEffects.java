package syvilor.client.overlay;

import syvilor.client.StaminaClientData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Screen-space effects that communicate low stamina to the player:
 * a sinusoidal camera roll and a dark vignette around the screen edges.
 * Intensity scales linearly with how depleted stamina is.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class StaminaScreenEffects {

    /**
     * Both handlers return early at or above this value, so stamina 20 or more shows no roll and
     * no vignette.
     */
    private static final float LOW_STAMINA_THRESHOLD = 20.0F;

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null)
            return;

        float stamina = StaminaClientData.stamina;
        if (stamina >= LOW_STAMINA_THRESHOLD)
            return;

        // 0 at the threshold, rising to 1 at zero stamina; stamina 5 gives 0.75.
        float intensity = 1.0F - (stamina / LOW_STAMINA_THRESHOLD);
        // speed is also tied to stamina
        float speed = 0.8F + intensity * 1.2F;
        // Sinusoidal roll driven by wall-clock time rather than partial ticks.
        float time = System.currentTimeMillis() % 1_000_000L / 1000.0F;
        // One full swing lasts 2 / speed seconds (1 s at intensity 1), with a peak of 1.5 degrees.
        // Wrapping time every 1000 s keeps the float small enough for a smooth sine, at the cost
        // of one jump per wrap.
        float sway = (float) Math.sin(time * speed * Math.PI) * intensity * 1.5F;
        // Adds to the incoming roll instead of replacing it, so other roll changes are kept.
        event.setRoll(event.getRoll() + sway);
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Runs only after this one layer, so the vignette is drawn once per frame rather than once
        // per layer.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null)
            return;
        // With the GUI hidden only the vignette is skipped; the camera roll still applies.
        if (mc.options.hideGui)
            return;

        float stamina = StaminaClientData.stamina;
        if (stamina >= LOW_STAMINA_THRESHOLD)
            return;

        float intensity = 1.0F - (stamina / LOW_STAMINA_THRESHOLD);

        GuiGraphics g = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();

        // Edge alpha runs from 0 up to 180; intensity 0.5 gives 90.
        int maxAlpha = (int) (180.0F * intensity);
        // Based on width only, and used as the inset on all four sides.
        int edgeSize = (int) (w * 0.28F);

        drawVignette(g, w, h, edgeSize, maxAlpha);
    }

    /** Dark gradient "frame": transparent center, strongest at the edges. */
    private static void drawVignette(GuiGraphics g, int w, int h, int edgeSize, int maxAlpha) {
        // Twelve one-pixel rings, inset from 0 up to 11/12 of edgeSize.
        final int steps = 12;
        for (int i = 0; i < steps; i++) {
            float t = (float) i / steps; // 0 (edge) -> 1 (center)
            // ease out: the shade is more intense close to the edges
            int alpha = (int) (maxAlpha * (1.0F - t) * (1.0F - t));
            // Alpha is at most 180, so it fits the top byte; RGB 0 makes it black.
            int color = (alpha << 24); // black with the computed alpha
            int inset = (int) (edgeSize * t);
            // left, right, top and bottom edges (a ring)
            g.fill(inset, inset, inset + 1, h - inset, color);
            g.fill(w - inset - 1, inset, w - inset, h - inset, color);
            g.fill(inset, inset, w - inset, inset + 1, color);
            g.fill(inset, h - inset - 1, w - inset, h - inset, color);
        }
    }
}
