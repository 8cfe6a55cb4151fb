// Stand-in for the host's GameRenderer: owns the main camera; rendering does nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() { return mainCamera; }
    public void render(DeltaTracker deltaTracker, boolean renderLevel) { if (renderLevel) renderLevel(deltaTracker); }
    public void renderLevel(DeltaTracker deltaTracker) {}
    /**
     * Always 70; the game uses the field-of-view option.
     */
    protected double getFov(Camera camera, float partialTick, boolean useFovSetting) { return 70.0; }
    public void shutdownEffect() {}
    public PostChain currentEffect() { return null; }
}
