/*
 * On the client, listens for the game-bus login event. When the player joins a server that is not
 * the integrated one, it gathers the ID of every mod the loader reports and sends them once in a
 * ClientModListPayload. The server compares this list with its whitelist config, so the IDs sent
 * here decide whether the player passes.
 */
package syvilor.network.modwhitelist;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Sends the list of installed mods to the server when a player joins.
 * Only runs when connected to a remote server (not singleplayer).
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class ModWhitelistClientEvents {

    private ModWhitelistClientEvents() {}

    @SubscribeEvent
    public static void onPlayerJoin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Skip singleplayer
        Minecraft mc = Minecraft.getInstance();
        // This is true whenever the client runs its own integrated server, including a world
        // opened to LAN, so no list is sent in that case.
        if (mc.hasSingleplayerServer()) {
            return;
        }

        // Collect all installed mod IDs
        List<String> modIds = ModList.get().getMods().stream()
                .map(IModInfo::getModId)
                .toList();

        // The array form matches the payload's String[] component. An empty mod list produces a
        // payload with a count of zero.
        String[] modArray = modIds.toArray(new String[0]);

        // Send to server
        PacketDistributor.sendToServer(new ClientModListPayload(modArray), new CustomPacketPayload[0]);
    }
}
