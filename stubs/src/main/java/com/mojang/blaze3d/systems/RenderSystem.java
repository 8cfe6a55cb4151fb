// Stand-in for the host's RenderSystem: only the members the mod calls; all do nothing.
package com.mojang.blaze3d.systems;

/**
 * Every method here does nothing, where the host's RenderSystem changes render state.
 */
public final class RenderSystem {
    private RenderSystem() {}
    public static void depthFunc(int func) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void setShaderColor(float r, float g, float b, float a) {}
    public static void setShaderTexture(int unit, net.minecraft.resources.ResourceLocation tex) {}
    public static void setShaderTexture(int unit, int id) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void depthMask(boolean mask) {}
    public static void clear(int mask, boolean onOsx) {}
}
