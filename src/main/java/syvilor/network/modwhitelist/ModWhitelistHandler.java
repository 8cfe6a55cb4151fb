/*
 * On the server, checks a received mod list against the whitelist config and acts on any failure.
 * handle queues its work onto the server thread, collects violations from the required and allowed
 * lists, and always logs the full list. For a failing player, writeLog appends one line to
 * logs/mod_whitelist.log, and only then may the player be disconnected. The config getters are
 * called at each step, so every check uses the settings current at that moment.
 */
package syvilor.network.modwhitelist;

import syvilor.config.ModWhitelistConfig;

import java.io.BufferedWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles received mod lists on the server and, if configured, kicks non-compliant clients.
 * Logs violations to logs/mod_whitelist.log.
 */
public final class ModWhitelistHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModWhitelist");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Path LOG_DIR = Paths.get("logs");
    private static final Path LOG_FILE = LOG_DIR.resolve("mod_whitelist.log");

    private ModWhitelistHandler() {}

    public static void handle(ClientModListPayload payload, IPayloadContext context) {
        // The check runs as queued main-thread work, so player state and the connection are only
        // touched there and not on the network thread.
        context.enqueueWork(() -> {
            Player player = context.player();
            // Only server players are checked; any other context is dropped without logging.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // When the feature is off, nothing is logged, not even the mod list.
            if (!ModWhitelistConfig.isEnabled()) {
                return;
            }

            // The set gives fast lookups and collapses duplicate IDs, so a disallowed ID sent
            // twice yields one violation. The full list logged below still comes from the raw
            // array, duplicates included.
            Set<String> clientMods = new HashSet<>(List.of(payload.modIds()));
            List<String> violations = new ArrayList<>();

            // Check required mods
            List<String> required = ModWhitelistConfig.getRequiredMods();
            for (String req : required) {
                if (!clientMods.contains(req)) {
                    violations.add("Missing required: " + req);
                }
            }

            // Check allowed mods (if not wildcard)
            List<String> allowed = ModWhitelistConfig.getAllowedMods();
            // A single "*" entry anywhere in the allowed list skips this check, leaving only the
            // required check. Example: required [a], allowed [a, b] and client [a, c] gives just
            // "Disallowed: c", while allowed [*] passes. Disallowed entries follow HashSet order,
            // not the client's order.
            if (!allowed.contains("*")) {
                Set<String> allowedSet = new HashSet<>(allowed);
                for (String mod : clientMods) {
                    if (!allowedSet.contains(mod)) {
                        violations.add("Disallowed: " + mod);
                    }
                }
            }

            // Always log the mod list (even for passing players)
            String fullList = String.join(", ", payload.modIds());
            LOGGER.info("[ModWhitelist] Player '{}' mod list: [{}]", serverPlayer.getName().getString(), fullList);

            if (violations.isEmpty()) {
                LOGGER.info("[ModWhitelist] Player '{}' passed whitelist check.", serverPlayer.getName().getString());
                return;
            }

            // The violations are comma-joined here for the console and the kick message; the file
            // entry joins them with semicolons instead.
            String violationStr = String.join(", ", violations);
            LOGGER.warn("[ModWhitelist] Player '{}' failed whitelist check: {}",
                    serverPlayer.getName().getString(), violationStr);

            // Write to log file
            writeLog(serverPlayer, violations, payload.modIds());

            // With kicking off, the player stays connected and the failure is only logged;
            // writeLog labels the entry KICK or LOG_ONLY from this same setting.
            if (ModWhitelistConfig.shouldKick()) {
                String kickMsg = ModWhitelistConfig.getKickMessage(violationStr);
                serverPlayer.connection.disconnect(Component.literal(kickMsg));
            }
        });
    }

    private static void writeLog(ServerPlayer player, List<String> violations, String[] clientMods) {
        try {
            // The logs directory is resolved against the server's working directory and is created
            // on the first violation if it is absent.
            Files.createDirectories(LOG_DIR);

            String timestamp = LocalDateTime.now().format(TIMESTAMP);
            String playerName = player.getName().getString();
            String uuid = player.getUUID().toString();
            // Stays "unknown" when the address is not an IP socket address or when looking it up
            // throws. Such failures never stop the entry from being written.
            String ip = "unknown";
            try {
                SocketAddress addr = player.connection.getRemoteAddress();
                if (addr instanceof InetSocketAddress inetAddr) {
                    ip = inetAddr.getAddress().getHostAddress();
                }
            } catch (Exception ignored) {}

            // Client-supplied mod IDs must not be able to start new log lines
            String violationStr = String.join("; ", violations).replaceAll("[\\r\\n]", " ");
            String modListStr = String.join(", ", clientMods).replaceAll("[\\r\\n]", " ");

            String action = ModWhitelistConfig.shouldKick() ? "KICK" : "LOG_ONLY";
            // %n appends the platform line separator, and CR and LF were stripped above, so each
            // violation takes exactly one line.
            String entry = String.format("[%s] %s | Player: %s | UUID: %s | IP: %s | Violations: [%s] | Mods: [%s]%n",
                    timestamp, action, playerName, uuid, ip, violationStr, modListStr);

            // CREATE with APPEND adds to an existing file or starts a new one. Try-with-resources
            // flushes and closes the writer after each entry.
            try (BufferedWriter writer = Files.newBufferedWriter(LOG_FILE, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                writer.write(entry);
            }

            LOGGER.info("[ModWhitelist] Violation logged to {}", LOG_FILE.toAbsolutePath());
        } catch (IOException e) {
            // Only the message is logged and the exception is not rethrown, so a write failure
            // does not stop the kick that follows in handle.
            LOGGER.error("[ModWhitelist] Failed to write log file: {}", e.getMessage());
        }
    }
}
