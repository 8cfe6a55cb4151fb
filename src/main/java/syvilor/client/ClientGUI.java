/*
 * Opens the mod's screens on the client. Register and login screens are refused when an integrated
 * server is running, while the faction and admin screens always open.
 */
package syvilor.client;

import syvilor.client.screen.AdminPanelScreen;
import syvilor.client.screen.LoginScreen;
import syvilor.client.screen.RegisterScreen;
import syvilor.client.screen.faction.FactionScreen;

import net.minecraft.client.Minecraft;

public class ClientGUI {
    public static void openRegisterScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        if (isSingleplayerSession(minecraft)) {
            return;
        }
        // Replaces whatever screen is currently open.
        minecraft.setScreen(new RegisterScreen());
    }

    public static void openLoginScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        if (isSingleplayerSession(minecraft)) {
            return;
        }
        minecraft.setScreen(new LoginScreen());
    }

    /**
     * Passes showRegisterButton to LoginScreen; the no-argument overload uses LoginScreen's own
     * default.
     */
    public static void openLoginScreen(boolean showRegisterButton) {
        Minecraft minecraft = Minecraft.getInstance();
        if (isSingleplayerSession(minecraft)) {
            return;
        }
        minecraft.setScreen(new LoginScreen(showRegisterButton));
    }

    public static void openFactionScreen() {
        Minecraft.getInstance().setScreen(new FactionScreen());
    }

    public static void openAdminPanel() {
        Minecraft.getInstance().setScreen(new AdminPanelScreen());
    }

    /**
     * True whenever the client hosts an integrated server, including a world opened to LAN, so
     * those sessions never see register or login screens.
     */
    private static boolean isSingleplayerSession(Minecraft minecraft) {
        return minecraft.hasSingleplayerServer();
    }
}
