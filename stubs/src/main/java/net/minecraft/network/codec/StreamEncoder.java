// Stand-in for the host's StreamEncoder: only the members the mod calls, written from those callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
