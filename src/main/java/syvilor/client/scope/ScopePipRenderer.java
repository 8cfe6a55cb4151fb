/*
 * Holds one lazily created off-screen target, kept at the main window's size divided by
 * CAPTURE_DIVISOR, with a floor of 256 pixels per side. shouldRefresh() is a counter gate that
 * advances on each call.
 */
package syvilor.client.scope;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;

import net.minecraft.client.Minecraft;

public final class ScopePipRenderer {

    private ScopePipRenderer() {}

    private static RenderTarget captureTarget;

    private static final int CAPTURE_DIVISOR = 1;

    private static final int REFRESH_EVERY = 1;
    private static int frameCounter = 0;

    public static boolean shouldRefresh() {
        // With REFRESH_EVERY at 1 this is true on every call; a value of 3 would give true on
        // calls 0, 3, 6 and so on. Every call advances the counter, so calling it twice per frame
        // changes the cadence.
        return (frameCounter++ % REFRESH_EVERY) == 0;
    }

    public static RenderTarget captureTarget() {
        Minecraft mc = Minecraft.getInstance();
        // For example, a 1920x1080 window at divisor 1 gives 1920x1080, while a 200x150 window
        // gives 256x256.
        int w = Math.max(256, mc.getMainRenderTarget().width / CAPTURE_DIVISOR);
        int h = Math.max(256, mc.getMainRenderTarget().height / CAPTURE_DIVISOR);
        if (captureTarget == null) {
            captureTarget = new TextureTarget(w, h, true, Minecraft.ON_OSX);
            captureTarget.setClearColor(0f, 0f, 0f, 1f);
        } else if (captureTarget.width != w || captureTarget.height != h) {
            // The same target object is reused; it is resized only when its size differs.
            captureTarget.resize(w, h, Minecraft.ON_OSX);
        }
        return captureTarget;
    }

    @Deprecated
    public static RenderTarget target() {
        return captureTarget();
    }
}
