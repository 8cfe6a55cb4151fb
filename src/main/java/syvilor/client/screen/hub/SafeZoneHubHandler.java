/*
 * Decides, on the client, when to open the safe-zone hub screen by itself. A static enabled flag
 * gates everything: each login or logout clears it, requestOpen and requestOpenFromServer set it,
 * and every client tick retries tryOpenHub while it is set. tryOpenHub opens the hub only when a
 * world is loaded, the server is not singleplayer, the player is in the safe-zone dimension, the
 * character exists (unless a server request vouches for it), no loading overlay shows and no
 * screen is open.
 */
package syvilor.client.screen.hub;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.LoginScreen;
import syvilor.client.screen.RegisterScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.faction.FactionScreen;
import syvilor.event.RaidGameplayEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public final class SafeZoneHubHandler {

    /**
     * Starts true, but each login resets it to false, so after connecting the hub opens only once
     * one of the request methods sets it again.
     */
    private static boolean enabled = true;

    private SafeZoneHubHandler() {}

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        enabled = false;
        ExtractionClientData.levelSynced = false;
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        enabled = false;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Opening does not clear enabled, so if the hub is closed to no screen while in the safe
        // zone, this tick opens it again.
        tryOpenHub();
    }

    public static void requestOpen() {
        enabled = true;
        tryOpenHub();
    }

    public static void requestOpenFromServer() {
        Minecraft mc = Minecraft.getInstance();
        // In singleplayer the hub is turned off, and any login, register or faction screen is
        // closed instead of replaced.
        if (isSingleplayerSession(mc)) {
            enabled = false;
            if (mc.screen instanceof LoginScreen
                    || mc.screen instanceof RegisterScreen
                    || mc.screen instanceof FactionScreen) {
                mc.setScreen(null);
            }
            return;
        }
        enabled = true;
        // With a world loaded and an auth screen showing, the hub replaces it at once, skipping
        // the dimension and character checks below.
        if (mc.player != null
                && mc.level != null
                && (mc.screen instanceof LoginScreen || mc.screen instanceof RegisterScreen)) {
            SafeZoneHubScreen.openHome(mc);
            return;
        }
        // The trusted flag skips the character-created check.
        tryOpenHub(true, true);
    }

    private static void tryOpenHub() {
        tryOpenHub(false, false);
    }

    private static void tryOpenHub(boolean replaceAuthScreen, boolean trustServerRequest) {
        if (!enabled) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        if (isSingleplayerSession(mc)) {
            // Clearing the flag stops the per-tick retries until a request sets it again.
            enabled = false;
            return;
        }

        if (!isSafeZone(mc)) {
            return;
        }

        if (!trustServerRequest && !ClientPlayerData.getCharacter().isCreated()) {
            return;
        }

        if (mc.getOverlay() instanceof LoadingOverlay) {
            return;
        }

        Screen current = mc.screen;
        // FactionScreen always stops the open here; login and register screens stop it only when
        // replaceAuthScreen is false.
        if ((current instanceof LoginScreen || current instanceof RegisterScreen || current instanceof FactionScreen)
                && (!replaceAuthScreen || current instanceof FactionScreen)) {
            return;
        }

        if (current instanceof ConnectScreen) {
            return;
        }

        if (current != null) {
            return;
        }

        SafeZoneHubScreen.openHome(mc);
    }

    private static boolean isSafeZone(Minecraft mc) {
        // Compares the player's current dimension key with the safe-zone key.
        return mc.player.level().dimension().equals(RaidGameplayEvents.SAFE_ZONE_KEY);
    }

    private static boolean isSingleplayerSession(Minecraft mc) {
        return mc.hasSingleplayerServer();
    }
}
