// Stand-in for the host's StreamCodec: only the members the mod calls, written from those callers.
package net.minecraft.network.codec;

public class StreamCodec {
}
