// Stand-in for the host's Lighting: only the members the mod calls; all do nothing.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {}
    /**
     * All empty here; the real methods set the shader lighting.
     */
    public static void setupFor3DItems() {}
    public static void setupForFlatItems() {}
    public static void setupForEntityInInventory() {}
    public static void setupLevel() {}
}
