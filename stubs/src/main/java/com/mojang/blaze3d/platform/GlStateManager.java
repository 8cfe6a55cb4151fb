// Stand-in for the host's GlStateManager: only the members the mod calls; all do nothing.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}
    /**
     * Does nothing here; the real method issues a GL clear.
     */
    public static void _clear(int mask, boolean onOsx) {}
    public static void _clearDepth(double depth) {}
}
