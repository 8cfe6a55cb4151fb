/*
 * Adds camera roll sway and screen-edge tints while ClientEatingState reports an action, choosing
 * the effect by matching its label against fixed strings. Both handlers scale strength by envelope
 * = sin(progress * π), which is zero at the ends and peaks halfway. Both use wall-clock seconds,
 * so the waves run independently of game ticks. The camera handler covers all five labels, while
 * the HUD handler only tints for the two kit labels and the CMS label.
 */
package syvilor.client.overlay;

import syvilor.client.eating.ClientEatingState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class SalewaScreenEffect {

    /**
     * Every predicate needs an active eating state and an exact label match, so any other label
     * text gets no effect.
     */
    private static boolean isApplyingSalewa() {
        return ClientEatingState.isEating()
            && "Applying...".equals(ClientEatingState.getLabel());
    }

    private static boolean isApplyingCarKit() {
        return ClientEatingState.isEating()
            && "Applying First Aid Kit...".equals(ClientEatingState.getLabel());
    }

    private static boolean isEatingMre() {
        return ClientEatingState.isEating()
            && "Eating".equals(ClientEatingState.getLabel());
    }

    private static boolean isDrinking() {
        return ClientEatingState.isEating()
            && "Drinking".equals(ClientEatingState.getLabel());
    }

    private static boolean isApplyingCms() {
        return ClientEatingState.isEating()
            && "Applying CMS...".equals(ClientEatingState.getLabel());
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        float progress = ClientEatingState.getProgress();
        // Progress 0.5 gives an envelope of 1, and progress 0.25 gives about 0.71.
        float envelope = (float) Math.sin(progress * Math.PI);
        // Taking milliseconds modulo 1,000,000 keeps seconds below 1000, preserving float
        // precision for smooth waves at the cost of a jump every 1000 seconds.
        float time = (System.currentTimeMillis() % 1_000_000L) / 1000f;

        // The two kits share one roll wave: amplitude 1.2 at 3.5 radians per second.
        if (isApplyingSalewa() || isApplyingCarKit()) {
            float sway = (float) Math.sin(time * 3.5f) * envelope * 1.2f;
            event.setRoll(event.getRoll() + sway);
        } else if (isEatingMre()) {
            // ส่ายเล็กน้อย แรงสุดช่วงกลางของ progress
            float sway = (float) Math.sin(time * 1.8f) * envelope * 0.6f;
            event.setRoll(event.getRoll() + sway);
        } else if (isDrinking()) {
            float sway = (float) Math.sin(time * 2.5f) * envelope * 0.8f;
            event.setRoll(event.getRoll() + sway);
        } else if (isApplyingCms()) {
            // สั่นแรงขึ้น ผสมคลื่นเร็วทับคลื่นช้า
            float sway = (float) Math.sin(time * 2.0f) * envelope * 1.8f
                + (float) Math.sin(time * 5.3f) * envelope * 0.4f;
            // The combined roll can reach 1.8 + 0.4 = 2.2 when both waves peak together at full
            // envelope.
            event.setRoll(event.getRoll() + sway);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        // Only the tints are tied to this layer; the camera sway above runs on its own event.
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;

        float progress = ClientEatingState.getProgress();
        float envelope = (float) Math.sin(progress * Math.PI);
        float time = (System.currentTimeMillis() % 1_000_000L) / 1000f;
        GuiGraphics g = event.getGuiGraphics();
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();

        if (isApplyingSalewa() || isApplyingCarKit()) {
            float pulse = 0.7f + 0.3f * (float) Math.sin(time * 3.5f);
            // The pulse ranges from 0.4 to 1.0, so alpha peaks at 60 at mid-progress.
            int maxAlpha = (int)(60f * envelope * pulse);
            drawVignette(g, w, h, maxAlpha, 0x224400);
        } else if (isApplyingCms()) {
            // สีแดง pulse ช้าๆ
            float pulse = 0.6f + 0.4f * (float) Math.sin(time * 2.0f);
            // The pulse ranges from 0.2 to 1.0, so alpha peaks at 90.
            int maxAlpha = (int)(90f * envelope * pulse);
            drawVignette(g, w, h, maxAlpha, 0x220000);

            // แสงวาบเต็มจอบางช่วง
            float flicker = (float) Math.sin(time * 5.3f);
            // sin stays above 0.7 for about a quarter of each cycle, and it shares the 5.3
            // frequency of the fast CMS camera wave, so flashes line up with its peaks.
            if (flicker > 0.7f) {
                int flickerAlpha = (int)(25f * envelope);
                g.fill(0, 0, w, h, (flickerAlpha << 24) | 0x110000); // แดงวาบ
            }
        }
    }

    private static void drawVignette(GuiGraphics g, int w, int h, int maxAlpha, int rgb) {
        // ขอบสีจากทุกด้าน จางลงเมื่อเข้าใกล้กลางจอ
        int steps = 10;
        // On a 480x270 GUI edgeSize is 59; at step i = 5, t = 0.5 gives an inset of 29 and alpha
        // of maxAlpha * 0.25.
        int edgeSize = (int)(Math.min(w, h) * 0.22f);
        for (int i = 0; i < steps; i++) {
            float t = (float) i / steps;
            int alpha = (int)(maxAlpha * (1f - t) * (1f - t));
            int color = (alpha << 24) | rgb;
            int inset = (int)(edgeSize * t);
            // Each step draws only a 1-pixel ring, so once edgeSize exceeds 10 there are gaps
            // between rings rather than a solid gradient.
            g.fill(inset, inset, inset + 1,          h - inset, color);
            g.fill(w - inset - 1, inset, w - inset, h - inset, color);
            g.fill(inset, inset, w - inset, inset + 1, color);
            g.fill(inset, h - inset - 1, w - inset, h - inset, color);
        }
    }
}
