package syvilor.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminActionPacket.AdminActionType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.neoforged.neoforge.common.ModConfigSpec;

/** The match settings and the mod whitelist are server configs, each kept in its own file. */
class ServerConfigFilesTest {

    private static boolean holdsEveryKey(List<String> lines, ModConfigSpec spec) {
        return spec.getValues().keySet().stream().allMatch(k -> lines.stream().anyMatch(l -> l.startsWith(k + " = ")));
    }

    @Test
    void savingAMatchSettingFromTheAdminPanelLeavesTheWhitelistFileAsItWas() throws IOException {
        TestHost.get();
        Path whitelistFile = ModWhitelistConfig.SPEC.getFile();
        Path matchFile = MatchConfig.SPEC.getFile();
        assertNotEquals(matchFile, whitelistFile);
        assertTrue(Files.exists(whitelistFile), "the first start wrote the whitelist file with its defaults");
        ModWhitelistConfig.SPEC.save();
        List<String> whitelist = Files.readAllLines(whitelistFile);
        assertTrue(holdsEveryKey(whitelist, ModWhitelistConfig.SPEC), whitelist.toString());

        // The admin sets the scav cap to the value it already has, which saves the match settings.
        MatchConfig.ConfigOption cap = MatchConfig.getOptions().stream()
                .filter(o -> o.key().equals("scavPopCap")).findFirst().orElseThrow();
        TestHost.sendAs(TestHost.get().player(),
                new AdminActionPacket(AdminActionType.SET_CONFIG, null, cap.key(), cap.getter().get(), 0));

        assertTrue(holdsEveryKey(Files.readAllLines(matchFile), MatchConfig.SPEC));
        assertEquals(whitelist, Files.readAllLines(whitelistFile));
    }
}
