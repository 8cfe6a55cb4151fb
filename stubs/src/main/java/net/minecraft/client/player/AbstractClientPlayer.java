// Stand-in for the host's AbstractClientPlayer: a Player in a ClientLevel with a skin.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    public final ClientLevel clientLevel;
    private PlayerSkin skin;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.clientLevel = level;
    }

    /**
     * Uses the set skin or the default; the game reads it from the connection's player info.
     */
    public PlayerSkin getSkin() { return skin != null ? skin : DefaultPlayerSkin.get(getUUID()); }
    public void setSkin(PlayerSkin skin) { this.skin = skin; }
}
