/*
 * Draws a pulsing red vignette over the screen whenever any body part has a light or heavy bleed
 * on the client. It counts the bleeding parts, turns the counts into a base opacity, and scales
 * that by a sine pulse driven by the player's tick count plus the partial tick. It then fills a
 * faint full-screen tint and four border strips. Heavy bleeding widens the border, raises the
 * alpha caps and adds short vertical drip bars whose positions change every 14 ticks.
 */
package syvilor.client.overlay;

import syvilor.client.BodyPartsClientData;
import syvilor.medical.BleedLevel;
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
public class BleedHudEffectOverlay {

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Only the post phase of the crosshair layer is used, so the effect is drawn once per
        // frame and not after every GUI layer.
        if (!event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) {
            return;
        }

        int lightBleeds = 0;
        int heavyBleeds = 0;

        for (BodyPart part : BodyPart.values()) {
            BleedLevel bleed = BodyPartsClientData.getBleedLevel(part);
            if (bleed == BleedLevel.LIGHT) {
                lightBleeds++;
            } else if (bleed == BleedLevel.HEAVY) {
                heavyBleeds++;
            }
        }

        // With nothing bleeding, nothing is drawn.
        if (lightBleeds <= 0 && heavyBleeds <= 0) {
            return;
        }

        // Each light bleed adds 0.08 and each heavy bleed 0.18, clamped to 0.08..0.72; one light
        // plus two heavy gives 0.44.
        float base = Mth.clamp(lightBleeds * 0.08F + heavyBleeds * 0.18F, 0.08F, 0.72F);
        // The pulse swings between 0.44 and 1.0, and the partial tick keeps it smooth between game
        // ticks.
        float pulse = 0.72F + 0.28F * Mth.sin((mc.player.tickCount + event.getPartialTick().getGameTimeDeltaPartialTick(false)) * 0.16F);
        float alpha = base * pulse;

        GuiGraphics g = event.getGuiGraphics();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();
        // Border thickness is an eighth of the shorter side with a heavy bleed, an eleventh
        // otherwise, and never under 16; a 480x270 screen with a heavy bleed gives 33.
        int edge = Math.max(16, Math.min(width, height) / (heavyBleeds > 0 ? 8 : 11));

        // Alpha is turned into a 0-255 byte, and the floor of 18 keeps the border visible at a low
        // pulse; the byte is shifted into the top of the ARGB colour.
        int edgeAlpha = Mth.clamp((int) (115 * alpha), 18, heavyBleeds > 0 ? 135 : 82);
        int centerAlpha = Mth.clamp((int) (28 * alpha), 0, heavyBleeds > 0 ? 38 : 20);
        int edgeColor = (edgeAlpha << 24) | 0x7C0000;
        int centerColor = (centerAlpha << 24) | 0x550000;

        // The tint goes first so the strips lie over it; the strips overlap at the corners, which
        // therefore blend twice and look darker.
        g.fill(0, 0, width, height, centerColor);
        g.fill(0, 0, width, edge, edgeColor);
        g.fill(0, height - edge, width, height, edgeColor);
        g.fill(0, 0, edge, height, edgeColor);
        g.fill(width - edge, 0, width, height, edgeColor);

        if (heavyBleeds > 0) {
            int dripColor = (Mth.clamp((int) (150 * alpha), 45, 160) << 24) | 0x900000;
            // The count is 3 plus 2 per heavy bleed, capped at 7: one heavy bleed gives 5 drips,
            // two or more give 7.
            int dripCount = Math.min(7, 3 + heavyBleeds * 2);
            // The seed changes every 14 ticks, so the drips jump to new scattered spots instead of
            // sliding; Math.max(1, ...) keeps the floorMod divisor positive on tiny windows, and y
            // stays in the top third.
            int seed = mc.player.tickCount / 14;
            for (int i = 0; i < dripCount; i++) {
                int x = Math.floorMod(seed * 37 + i * 83, Math.max(1, width - 8));
                int y = Math.floorMod(seed * 19 + i * 47, Math.max(1, height / 3));
                // Drip height runs from 8 to 25 pixels.
                int dripH = 8 + Math.floorMod(seed + i * 5, 18);
                g.fill(x, y, x + 2, y + dripH, dripColor);
            }
        }
    }
}
