// Stand-in for the host's RegistryFriendlyByteBuf: only the members the mod calls, written from those callers.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
