// Stand-in for the host's PostChain: only the members the mod calls, written from those callers.
package net.minecraft.client.renderer;

public class PostChain {
}
