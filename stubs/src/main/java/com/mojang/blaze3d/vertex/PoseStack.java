// Stand-in for the host's PoseStack: only the members the mod calls, written from those callers.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
