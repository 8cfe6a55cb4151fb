// Stand-in for the host's StreamDecoder: only the members the mod calls, written from those callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buf);
}
