// Stand-in for the host's GlStateManager: only the members the mod calls, written from those callers.
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
