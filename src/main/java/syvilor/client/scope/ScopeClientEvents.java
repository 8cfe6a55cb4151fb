/*
 * Narrows the camera field of view by the held scope's magnification, but only while ScopeState
 * marks the scope render pass is running.
 */
package syvilor.client.scope;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class ScopeClientEvents {
    private ScopeClientEvents() {}

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (!ScopeState.renderingScopePass) return;
        float mag = ScopeState.magnification();
        if (mag > 1.0f) {
            // For example, a 70° FOV with 4x magnification becomes 17.5°. A magnification of 1 or
            // less leaves the FOV untouched.
            event.setFOV(event.getFOV() / mag);
        }
    }
}
