// Stand-in for the host's VertexConsumer: only the members the mod calls, written from those callers.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
