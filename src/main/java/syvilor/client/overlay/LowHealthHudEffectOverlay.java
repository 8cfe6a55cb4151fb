/*
 * Draws a pulsing dark-red screen tint and border after the crosshair layer whenever the summed
 * body-part health falls below 65% of the summed maximum. totalHealthRatio folds every part's
 * client-side health into one ratio. onRenderGui maps that ratio to a severity from 0 to 1, which
 * then drives the pulse speed, the border width and each fill's alpha.
 */
package syvilor.client.overlay;

import syvilor.client.BodyPartsClientData;
import syvilor.medical.BodyPart;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class LowHealthHudEffectOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        float healthRatio = totalHealthRatio();
        float threshold = 0.65F;
        if (healthRatio >= threshold) return;

        // Severity rises linearly as health drops below the threshold: a ratio of 0.325 gives 1 -
        // 0.5 = 0.5, and a ratio of 0 gives 1.
        float severity = 1.0F - Mth.clamp(healthRatio / threshold, 0.0F, 1.0F);
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        float time = mc.player.tickCount + partial;

        // Pulse gets faster as severity rises.
        float pulseSpeed = Mth.lerp(severity, 0.055F, 0.115F);
        // The pulse swings between 0.36 and 1.0, so the tint dims but never vanishes while health
        // stays low.
        float pulse = 0.68F + 0.32F * Mth.sin(time * pulseSpeed);

        float alpha = severity * pulse;
        GuiGraphics g = event.getGuiGraphics();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();

        // The border grows from 8% to 18% of the shorter side as severity rises, with a floor of
        // 22 pixels; at severity 0.5 on a 480x270 GUI it is max(22, (int)(270 * 0.13)) = 35.
        int edge = Math.max(22, (int)(Math.min(width, height) * Mth.lerp(severity, 0.08F, 0.18F)));
        int edgeAlpha = Mth.clamp((int)(150.0F * alpha), 0, 170);
        int darkAlpha = Mth.clamp((int)(70.0F * severity), 0, 88);
        int redAlpha = Mth.clamp((int)(45.0F * alpha), 0, 64);

        // The black dim is drawn first and the translucent red wash over it, so the red tints the
        // darkened view; alpha sits in the top byte of each ARGB colour.
        g.fill(0, 0, width, height, darkAlpha << 24);
        g.fill(0, 0, width, height, (redAlpha << 24) | 0x3F0000);

        int edgeColor = (edgeAlpha << 24) | 0x6D0000;
        g.fill(0, 0, width, edge, edgeColor);
        g.fill(0, height - edge, width, height, edgeColor);
        g.fill(0, 0, edge, height, edgeColor);
        g.fill(width - edge, 0, width, height, edgeColor);
    }

    private static float totalHealthRatio() {
        float hp = 0.0F;
        float max = 0.0F;
        for (BodyPart part : BodyPart.values()) {
            hp += Math.max(0.0F, BodyPartsClientData.get(part));
            max += Math.max(1.0F, BodyPartsClientData.getMax(part));
        }
        // Negative part health counts as zero and each maximum as at least 1; with no body parts
        // the method returns 1, which suppresses the effect.
        return max > 0.0F ? hp / max : 1.0F;
    }
}
