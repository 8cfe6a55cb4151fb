// Stand-in for the host's TransferState: carried over on server transfer (unused by the stand-in).
package net.minecraft.client.multiplayer;

public record TransferState(java.util.Map<net.minecraft.resources.ResourceLocation, byte[]> cookies) {
}
