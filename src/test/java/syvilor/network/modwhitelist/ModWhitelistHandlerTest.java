/*
 * Tests the server's whitelist check on ClientModListPayload. Before each test the whitelist is
 * switched on through ModWhitelistConfig, and the static disconnect sink is swapped so kicks are
 * recorded instead of closing a connection. Each check joins a fresh client, sends its mod list
 * and reads the recorded kick reason. Config values changed through set are written back after
 * each test, and tests that edit the config file restore its text in finally. The violation log is
 * deleted after the class only if it did not exist before.
 */
package syvilor.network.modwhitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.TestHost;
import syvilor.config.ModWhitelistConfig;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.neoforge.common.ModConfigSpec;

/** With the whitelist on, a client whose mod list misses a required mod or carries a disallowed one is kicked. */
class ModWhitelistHandlerTest {

    /**
     * Names run WhitelistClient1, WhitelistClient2, ...;
     * theViolationLogTellsALogOnlyViolationFromAKick predicts the next name from it.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** The handler logs kicks to logs/ under the working folder; a log this class made is removed after. */
    private static final Path LOG = Path.of("logs", "mod_whitelist.log");
    /**
     * Noted once before any test, so a log that was already there is left alone.
     */
    private static boolean hadLog;

    /**
     * Each key's value from before the test; putIfAbsent keeps the first one, so a key set twice
     * still gets its earlier value back.
     */
    private final Map<String, Object> saved = new HashMap<>();
    /**
     * JUnit makes a new instance for each test method by default, so this map and saved start
     * empty every test.
     */
    private final Map<ServerPlayer, String> kicked = new HashMap<>();
    private BiConsumer<ServerPlayer, Component> sink;

    @SuppressWarnings("unchecked")
    private void set(String key, Object value) {
        // The key is the config path; the unchecked cast lets values of any type be set through
        // one method.
        ModConfigSpec.ConfigValue<Object> v = (ModConfigSpec.ConfigValue<Object>) ModWhitelistConfig.SPEC.getValues().get(key);
        saved.putIfAbsent(key, v.get());
        v.set(value);
    }

    @BeforeAll
    static void noteLog() {
        hadLog = Files.exists(LOG);
    }

    @AfterAll
    static void removeLog() throws IOException {
        if (hadLog) return;
        Files.deleteIfExists(LOG);
        // Files.list holds the folder open, so it is closed by try-with-resources; the logs folder
        // is deleted only when nothing else is left in it.
        try (Stream<Path> left = Files.list(LOG.getParent())) {
            if (left.findAny().isEmpty()) Files.delete(LOG.getParent());
        }
    }

    @BeforeEach
    void enable() {
        TestHost.get();
        set("whitelist.enabled", true);
        sink = ServerGamePacketListenerImpl.disconnectSink;
        // The replacement sink records the reason as plain text and does not forward to the old
        // sink.
        ServerGamePacketListenerImpl.disconnectSink = (player, reason) -> kicked.put(player, reason.getString());
    }

    @AfterEach
    void restore() {
        // set finds each key already saved, so putIfAbsent keeps the map unchanged while the old
        // values are written back.
        saved.forEach(this::set);
        ServerGamePacketListenerImpl.disconnectSink = sink;
    }

    /** The kick message the player got for this mod list, or null when the player is still on the server. */
    private String kickFor(String... mods) {
        ServerPlayer player = TestHost.join("WhitelistClient" + COUNTER.incrementAndGet());
        TestHost.sendAs(player, new ClientModListPayload(mods));
        // Being on the player list must match having no recorded kick, so a recorded kick really
        // removed the player.
        boolean online = player.server.getPlayerList().getPlayer(player.getUUID()) != null;
        assertEquals(online, !kicked.containsKey(player));
        return kicked.get(player);
    }

    @Test
    void aCompliantClientStaysAndAMissingOrDisallowedModIsKicked() {
        // Both lists pass: only syvilor must be present, and minecraft and neoforge may be left
        // out.
        assertNull(kickFor("minecraft", "neoforge", "syvilor"));
        assertNull(kickFor("syvilor"));
        // The reason names the missing mod after a fixed prefix.
        assertEquals("§cYou have disallowed mods installed: Missing required: syvilor",
                kickFor("minecraft", "neoforge"));
        assertEquals("§cYou have disallowed mods installed: Disallowed: xray",
                kickFor("minecraft", "syvilor", "xray"));
    }

    @Test
    void aWildcardAllowsAnyModButNotAMissingOneAndNoKickOrNoWhitelistKeepsThePlayer() {
        set("whitelist.lists.allowedMods", List.of("*"));
        // With the "*" wildcard, xray passes beside syvilor, but xray alone still fails because
        // syvilor is missing.
        assertNull(kickFor("syvilor", "xray"));
        assertNotNull(kickFor("xray"));

        set("whitelist.kickOnViolation", false);
        // With kickOnViolation false, the violation keeps the player on.
        assertNull(kickFor("xray"));

        set("whitelist.kickOnViolation", true);
        set("whitelist.enabled", false);
        // With the whitelist disabled, nothing is checked.
        assertNull(kickFor("xray"));
    }

    @Test
    void aModAddedToTheAllowedListInTheFileIsLetInAfterARestart() throws IOException {
        Path file = ModWhitelistConfig.SPEC.getFile();
        String before = Files.readString(file);
        String line = "whitelist.lists.allowedMods = [neoforge, minecraft, syvilor]";
        // The edit below is a text replace, so the file must already hold this exact default line.
        assertTrue(before.contains(line), before);
        try {
            // The file gets the whitelist enabled and jei added to the allowed list.
            Files.writeString(file, before.replace("whitelist.enabled = false", "whitelist.enabled = true")
                    .replace(line, "whitelist.lists.allowedMods = [neoforge, minecraft, syvilor, jei]"));
            // What the host does with the mod's configs at each start.
            ModWhitelistConfig.SPEC.load();
            // jei now passes, while xray, which is still not listed, is refused.
            assertNull(kickFor("minecraft", "syvilor", "jei"));
            assertEquals("§cYou have disallowed mods installed: Disallowed: xray", kickFor("syvilor", "jei", "xray"));
        } finally {
            // The original text is written back and reloaded, so later tests start from the
            // defaults.
            Files.writeString(file, before);
            ModWhitelistConfig.SPEC.load();
        }
    }

    @Test
    void aModAddedToTheAllowedListInTheFileWhileTheServerRunsIsReadAtTheNextTick() throws IOException {
        Path file = ModWhitelistConfig.SPEC.getFile();
        String before = Files.readString(file);
        String on = before.replace("whitelist.enabled = false", "whitelist.enabled = true");
        String line = "whitelist.lists.allowedMods = [neoforge, minecraft, syvilor]";
        try {
            Files.writeString(file, on.replace(line, "whitelist.lists.allowedMods = [neoforge, minecraft, syvilor, xray]"));
            // Only a tick runs here, with no load call, so the server must pick up the edited file
            // on its own.
            TestHost.get().tick();
            int from = TestHost.OUTPUT.size();
            // The reload command prints the allowed list, which must now include xray.
            TestHost.get().runCommand("modwhitelist reload");
            List<String> shown = TestHost.OUTPUT.subList(from, TestHost.OUTPUT.size());
            assertTrue(shown.contains("[chat] §7  Allowed mods: §fneoforge, minecraft, syvilor, xray"), shown.toString());
            assertNull(kickFor("minecraft", "syvilor", "xray"));

            // Writing the file without xray and ticking again takes xray off the allowed list.
            Files.writeString(file, on);
            TestHost.get().tick();
            assertEquals("§cYou have disallowed mods installed: Disallowed: xray", kickFor("minecraft", "syvilor", "xray"));
        } finally {
            Files.writeString(file, before);
            TestHost.get().tick();
        }
    }

    @Test
    void theViolationLogTellsALogOnlyViolationFromAKick() {
        // kickFor joins the next counter value, so this is the name its client will get.
        String stayed = "WhitelistClient" + (COUNTER.get() + 1);
        set("whitelist.kickOnViolation", false);
        assertNull(kickFor("minecraft", "syvilor", "xray"));
        // Each log line starts with two spaces and a colour code; four characters cover both, and
        // the code differs between a log-only violation and a kick.
        assertEquals("  §a", lastLogLineAbout(stayed).substring(0, 4), "shown as log-only");

        String left = "WhitelistClient" + (COUNTER.get() + 1);
        set("whitelist.kickOnViolation", true);
        assertNotNull(kickFor("minecraft", "syvilor", "xray"));
        assertEquals("  §c", lastLogLineAbout(left).substring(0, 4), "shown as a kick");
    }

    /** The line /modwhitelist log shows (with its colour) for this player's violation. */
    private static String lastLogLineAbout(String player) {
        int before = TestHost.OUTPUT.size();
        // "log 1" asks for the latest entry, taken from the last output line with its "[chat] "
        // prefix removed.
        TestHost.get().runCommand("modwhitelist log 1");
        List<String> shown = TestHost.OUTPUT.subList(before, TestHost.OUTPUT.size());
        String line = shown.get(shown.size() - 1).substring("[chat] ".length());
        assertTrue(line.contains("Player: " + player + " "), line);
        return line;
    }
}
