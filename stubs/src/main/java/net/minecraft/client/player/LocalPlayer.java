// Stand-in for the host's LocalPlayer: the client's own player, with its connection and input.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;
    public Input input;
    protected final Minecraft minecraft;
    private int permissionLevel;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
        this.connection = connection;
        // The stub's constructor sets the input; the game sets it after creating the player.
        this.input = new KeyboardInput(minecraft.options);
    }

    /** Closes the open menu, and tells the server, which closes its own, as the game's client does. */
    @Override public void closeContainer() {
        if (containerMenu != null) connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
    }

    @Override public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { this.permissionLevel = level; }
}
