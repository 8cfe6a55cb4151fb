// Stand-in for the host's RenderSystem: only the members the mod calls, written from those callers.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
