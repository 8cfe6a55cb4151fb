// Stand-in for the host's FriendlyByteBuf: only the members the mod calls, written from those callers.
package net.minecraft.network;

public class FriendlyByteBuf {
}
