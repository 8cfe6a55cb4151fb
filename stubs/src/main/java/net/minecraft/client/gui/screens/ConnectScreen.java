// Stand-in for the host's ConnectScreen: startConnecting opens it. No socket is opened to the address: the
// loader's connector joins the client to the host's own server as a remote client, under the host's player name.
package net.minecraft.client.gui.screens;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;
    private final ServerData serverData;
    /** Host hook set by the loader: joins the host's own server in place of a connection to the address. */
    public static Consumer<ServerAddress> connector;

    private ConnectScreen(Screen parent, ServerAddress address, ServerData serverData) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
        this.address = address;
        this.serverData = serverData;
    }

    /**
     * quickPlay and transferState are ignored here, while Minecraft's ConnectScreen uses them when
     * it starts connecting; with no connector set, only the screen opens.
     */
    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData serverData,
                                       boolean quickPlay, TransferState transferState) {
        minecraft.setScreen(new ConnectScreen(parent, address, serverData));
        if (connector != null) connector.accept(address);
    }

    public ServerAddress getAddress() { return address; }
    public ServerData getServerData() { return serverData; }
}
