/*
 * Opens the map selection and lobby screens on the client. Each method builds a fresh screen and
 * hands it to the Minecraft client singleton, which replaces whatever screen is open.
 */
package syvilor.client;

import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.MapSelectionScreen;

import net.minecraft.client.Minecraft;

/**
 * Client-side handler that opens screens requested by the server.
 */
public class ClientPayloadHandler {

    public static void openMapSelectionScreen() {
        Minecraft.getInstance().setScreen(new MapSelectionScreen());
    }

    public static void openLobbyScreen() {
        Minecraft.getInstance().setScreen(new LobbyScreen());
    }
}
