/*
 * Registers /modwhitelist, an in-game view of the settings held by ModWhitelistConfig and of the
 * violation log in logs/mod_whitelist.log. reload, status and list call the config getters and
 * print what they return, while log prints the tail of the log file through showLog. All output
 * goes to the calling player, and the requires check admits only a player source, so the command
 * cannot be run from the console.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import syvilor.config.ModWhitelistConfig;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ModWhitelistCommand {

    /**
     * Private constructor, since the class only carries static registration code.
     */
    private ModWhitelistCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("modwhitelist")
                        .requires(source -> {
                            // The op level is read from the player's game profile instead of the
                            // source's permission level, so a source with no player is rejected
                            // outright and a player below level 2 never sees the command.
                            ServerPlayer p = source.getPlayer();
                            return p != null && p.getServer() != null
                                    && p.getServer().getProfilePermissions(p.getGameProfile()) >= 2;
                        })
                        .then(Commands.literal("reload")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Prints the enabled flag and both lists as the getters return
                                    // them; an empty list leaves nothing after its label.
                                    boolean enabled = ModWhitelistConfig.isEnabled();
                                    List<String> allowed = ModWhitelistConfig.getAllowedMods();
                                    List<String> required = ModWhitelistConfig.getRequiredMods();
                                    player.displayClientMessage(
                                            Component.literal("§a[ModWhitelist] Config loaded!"), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Enabled: " + (enabled ? "§aON" : "§cOFF")), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Allowed mods: §f" + String.join(", ", allowed)), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Required mods: §f" + String.join(", ", required)), false);
                                    return 1;
                                }))
                        .then(Commands.literal("status")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    boolean enabled = ModWhitelistConfig.isEnabled();
                                    boolean kick = ModWhitelistConfig.shouldKick();
                                    // status shows only the sizes of the lists, while list prints
                                    // their entries.
                                    int allowedCount = ModWhitelistConfig.getAllowedMods().size();
                                    int requiredCount = ModWhitelistConfig.getRequiredMods().size();
                                    player.displayClientMessage(
                                            Component.literal("§e═══ ModWhitelist Status ═══"), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Enabled: " + (enabled ? "§aON" : "§cOFF")), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Kick on violation: " + (kick ? "§aON" : "§cOFF")), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Allowed mods count: §f" + allowedCount), false);
                                    player.displayClientMessage(
                                            Component.literal("§7  Required mods count: §f" + requiredCount), false);
                                    // The log count is a line count of the file; a missing file
                                    // counts as no violations yet.
                                    if (Files.exists(LOG_FILE)) {
                                        // try-with-resources closes the file handle that
                                        // Files.lines keeps open. Any read error, including bytes
                                        // that are not valid UTF-8, is shown as unreadable instead
                                        // of failing the command.
                                        try (Stream<String> logLines = Files.lines(LOG_FILE)) {
                                            long lines = logLines.count();
                                            player.displayClientMessage(
                                                    Component.literal("§7  Log entries: §f" + lines), false);
                                        } catch (Exception ignored) {
                                            player.displayClientMessage(
                                                    Component.literal("§7  Log: §cunreadable"), false);
                                        }
                                    } else {
                                        player.displayClientMessage(
                                                Component.literal("§7  Log: §7(no violations yet)"), false);
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    List<String> allowed = ModWhitelistConfig.getAllowedMods();
                                    List<String> required = ModWhitelistConfig.getRequiredMods();
                                    player.displayClientMessage(
                                            Component.literal("§e═══ Allowed Mods ═══"), false);
                                    // One line per entry, in the order the getter returns them.
                                    for (String mod : allowed) {
                                        player.displayClientMessage(
                                                Component.literal("  §a+ §f" + mod), false);
                                    }
                                    player.displayClientMessage(
                                            Component.literal("§e═══ Required Mods ═══"), false);
                                    for (String mod : required) {
                                        player.displayClientMessage(
                                                Component.literal("  §c+ §f" + mod), false);
                                    }
                                    return 1;
                                }))
                        .then(Commands.literal("log")
                                .executes(ctx -> showLog(ctx.getSource().getPlayerOrException(), 10))
                                .then(Commands.argument("lines", IntegerArgumentType.integer(1, 100))
                                        .executes(ctx -> showLog(ctx.getSource().getPlayerOrException(),
                                                IntegerArgumentType.getInteger(ctx, "lines")))))
        );
    }

    /**
     * A relative path, so it resolves against the server's working directory. As a static field it
     * is set when the class loads, before any command lambda can read it.
     */
    private static final Path LOG_FILE = Paths.get("logs", "mod_whitelist.log");

    private static int showLog(ServerPlayer player, int maxLines) {
        if (!Files.exists(LOG_FILE)) {
            player.displayClientMessage(Component.literal("§7No violation log found."), false);
            return 0;
        }
        try {
            List<String> allLines = Files.readAllLines(LOG_FILE, StandardCharsets.UTF_8);
            int start = Math.max(0, allLines.size() - maxLines);
            List<String> tail = allLines.subList(start, allLines.size());
            player.displayClientMessage(
                    Component.literal("§e═══ ModWhitelist Log (last " + tail.size() + ") ═══"), false);
            for (String line : tail) {
                // Lines that contain the exact text KICK, matched case-sensitively, are shown in
                // red and all others in green.
                if (line.contains("KICK")) {
                    player.displayClientMessage(Component.literal("  §c" + line), false);
                } else {
                    player.displayClientMessage(Component.literal("  §a" + line), false);
                }
            }
        } catch (Exception e) {
            player.displayClientMessage(
                    Component.literal("§cFailed to read log: " + e.getMessage()), false);
        }
        return 1;
    }
}
