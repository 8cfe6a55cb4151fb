// Stand-in for the host's ServerboundContainerClosePacket: the client tells the server it closed the menu with this id.
package net.minecraft.network.protocol.game;

public record ServerboundContainerClosePacket(int containerId) {}
