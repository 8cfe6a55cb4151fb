// Stand-in for the host's TextureTarget: only the members the mod calls, written from those callers.
package com.mojang.blaze3d.pipeline;

public class TextureTarget {
}
