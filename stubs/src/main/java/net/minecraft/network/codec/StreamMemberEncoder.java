// Stand-in for the host's StreamMemberEncoder: only the members the mod calls, written from those callers.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
