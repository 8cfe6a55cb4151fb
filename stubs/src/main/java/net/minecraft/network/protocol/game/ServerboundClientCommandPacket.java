// Stand-in for the host's ServerboundClientCommandPacket: only the members the mod calls, written from those callers.
package net.minecraft.network.protocol.game;

public record ServerboundClientCommandPacket(Action action) {
    /**
     * The game's enum also has REQUEST_STATS.
     */
    public enum Action { PERFORM_RESPAWN }
}
