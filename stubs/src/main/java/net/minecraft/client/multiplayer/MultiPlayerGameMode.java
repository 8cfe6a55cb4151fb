// Stand-in for the host's MultiPlayerGameMode: holds the local game type.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

public class MultiPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;
    public GameType getPlayerMode() { return gameType; }
    /**
     * Only stores the mode; the game also updates the player's abilities.
     */
    public void setLocalMode(GameType type) { this.gameType = type; }
}
