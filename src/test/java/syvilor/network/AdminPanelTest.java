/*
 * Checks that an admin-data request answers only players with enough permission. It changes the
 * permission level of the host's shared player and looks for an admin_data payload among the
 * output lines added by each request.
 */
package syvilor.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.network.admin.AdminRequestDataPacket;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The admin panel's data goes to operators only, whatever a client sends. */
class AdminPanelTest {

    /**
     * Reads only the lines logged while send ran.
     */
    private static boolean adminDataSentFor(Runnable send) {
        int before = TestHost.OUTPUT.size();
        send.run();
        List<String> sent = TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size());
        return sent.stream().anyMatch(l -> l.startsWith("[payload] syvilor:admin_data "));
    }

    @Test
    void onlyAnOperatorGetsTheAdminData() {
        ServerPlayer player = TestHost.get().player();
        try {
            player.setPermissionLevel(0);
            // Level 0 gets nothing, and level 2 is already enough.
            assertFalse(adminDataSentFor(() -> PacketDistributor.sendToServer(new AdminRequestDataPacket())));
            player.setPermissionLevel(2);
            assertTrue(adminDataSentFor(() -> PacketDistributor.sendToServer(new AdminRequestDataPacket())));
        } finally {
            // Restoring level 4 keeps later tests that share this player at operator rights.
            player.setPermissionLevel(4);
        }
    }
}
