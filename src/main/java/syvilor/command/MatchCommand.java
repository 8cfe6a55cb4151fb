/*
 * Registers an operator-only /match command tree whose subcommands inspect and tear down raid
 * matches by reading and changing state held in MatchmakingManager, RaidTimerHandler and
 * RaidInstanceManager. list and info only read that state and echo it back to the sender. reset
 * and resetall drop active matches and reset instance dimensions, while end and resetall also stop
 * player timers, release instance slots and move players to the safe zone. Handlers return 1 when
 * they act and 0 when they refuse, and only the three changing subcommands log their success
 * message to other operators.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import syvilor.event.RaidGameplayEvents;
import syvilor.event.RaidTimerHandler;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidMaps;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public class MatchCommand {

    /**
     * Key of the syvilor:safe_zone level that end and resetall teleport players into; if that
     * level is not loaded, players are left where they stand.
     */
    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone")
    );

    /**
     * A single requires(level 2) on the root node guards every subcommand. info and end resolve
     * exactly one online player, and reset takes the rest of the line as one greedy string so a
     * name is not cut at spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("match")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("list")
                        .executes(MatchCommand::listMatches))
                .then(Commands.literal("info")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(MatchCommand::infoPlayer)))
                .then(Commands.literal("reset")
                        .then(Commands.argument("instance", StringArgumentType.greedyString())
                                .executes(MatchCommand::resetInstance)))
                .then(Commands.literal("end")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(MatchCommand::endPlayer)))
                .then(Commands.literal("resetall")
                        .executes(MatchCommand::resetAll))
        );
    }

    // ═══════════════════════════════════════════
    //  /match list
    // ═══════════════════════════════════════════
    private static int listMatches(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();

        List<String> summaries = MatchmakingManager.getActiveMatchesSummary();
        // The early return also skips the queue report below, so waiting teams are not shown while
        // no match is active.
        if (summaries.isEmpty()) {
            src.sendSuccess(() -> Component.literal("§7ไม่มี Active Matches"), false);
            return 1;
        }

        // The header count comes from its own call rather than from the size of the summary list.
        int matchCount = MatchmakingManager.getActiveMatchCount();
        src.sendSuccess(() -> Component.literal("§e=== Active Matches (" + matchCount + ") ==="), false);
        for (String summary : summaries) {
            src.sendSuccess(() -> Component.literal(summary), false);
        }

        // Only maps with at least one queued team print a line; maps with an empty queue stay
        // silent.
        for (String map : RaidMaps.ACTIVE) {
            int queued = MatchmakingManager.getQueuedTeamCount(map);
            if (queued > 0) {
                src.sendSuccess(() -> Component.literal("§7Queue §f" + map + "§7: §e" + queued + " §7ทีมรอ matchmaking"), false);
            }
        }

        return 1;
    }

    // ═══════════════════════════════════════════
    //  /match info <player>
    // ═══════════════════════════════════════════
    private static int infoPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        // Throws CommandSyntaxException when the selector does not match exactly one online
        // player, which Brigadier reports as a command error.
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        UUID uuid = target.getUUID();

        src.sendSuccess(() -> Component.literal("§e=== Raid Info: §f" + target.getName().getString() + " ==="), false);

        // inRaid looks at the level the player is in, while hasTimer looks at the timer table; the
        // two are independent and can disagree, which is why both are shown.
        boolean inRaid = RaidGameplayEvents.isRaidDimension(target.level());
        boolean hasTimer = RaidTimerHandler.hasActiveTimer(uuid);
        String map = RaidTimerHandler.getPlayerMapName(uuid);
        ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(uuid);
        int remaining = RaidTimerHandler.getRaidTimeForPlayer(uuid);
        int elapsed = RaidTimerHandler.getRaidElapsedSeconds(uuid);

        src.sendSuccess(() -> Component.literal("§7ใน raid dimension: " + (inRaid ? "§aใช่" : "§cไม่ใช่")), false);
        src.sendSuccess(() -> Component.literal("§7Timer active: " + (hasTimer ? "§aใช่" : "§cไม่ใช่")), false);

        // Map, instance and times are printed only with an active timer, and a null map or
        // instance key prints "?" instead.
        if (hasTimer) {
            String mapSafe = map != null ? map : "?";
            String instanceSafe = instanceKey != null ? instanceKey.location().toString() : "?";
            // formatTime turns seconds into mm:ss, e.g. 125 remaining seconds shows as 02:05.
            String timeLeft = formatTime(remaining);
            String timePassed = formatTime(elapsed);
            src.sendSuccess(() -> Component.literal("  §7แผนที่: §f" + mapSafe), false);
            src.sendSuccess(() -> Component.literal("  §7Instance: §f" + instanceSafe), false);
            src.sendSuccess(() -> Component.literal("  §7เวลาที่เหลือ: §e" + timeLeft), false);
            src.sendSuccess(() -> Component.literal("  §7เวลาที่ผ่านไป: §e" + timePassed), false);
        }

        // Active match
        ResourceKey<Level> matchKey = MatchmakingManager.findPlayerActiveMatch(uuid);
        // A null key means the player belongs to no active match, and the line is omitted.
        if (matchKey != null) {
            String mk = matchKey.location().toString();
            src.sendSuccess(() -> Component.literal("  §7Active match: §a" + mk), false);
        }

        // Disconnect info
        RaidTimerHandler.DisconnectedPlayerData disconnectData = RaidTimerHandler.getDisconnectedData(uuid);
        // Disconnect data is checked separately from the timer, so a grace countdown can appear
        // even when the timer line says no.
        if (disconnectData != null) {
            int remainingSec = RaidTimerHandler.getDisconnectRemainingSeconds(uuid);
            String graceLeft = formatTime(remainingSec);
            src.sendSuccess(() -> Component.literal("  §c⚠ Disconnected! §7Grace: §e" + graceLeft), false);
        }

        // Coordinates come from the block position, so they are whole block numbers and are shown
        // together with the dimension id.
        int px = target.blockPosition().getX();
        int py = target.blockPosition().getY();
        int pz = target.blockPosition().getZ();
        String dim = target.level().dimension().location().toString();
        src.sendSuccess(() -> Component.literal("  §7ตำแหน่ง: §f" + px + ", " + py + ", " + pz + " §7ใน §b" + dim), false);

        return 1;
    }

    // ═══════════════════════════════════════════
    //  /match reset <instance>
    // ═══════════════════════════════════════════
    private static int resetInstance(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // With greedyString the whole remaining input is the name, spaces included.
        String instanceName = StringArgumentType.getString(ctx, "instance");

        // The name is tried as given first; with no namespace, tryParse puts it under "minecraft". If
        // that level is not loaded, a name without a namespace is retried under "syvilor".
        // A name that is not a resource location is not found.
        ResourceLocation location = ResourceLocation.tryParse(instanceName);
        // When parsing fails both the key and the level stay null, so the failure branch below is
        // reached before the key is used.
        ResourceKey<Level> instanceKey = location == null ? null : ResourceKey.create(Registries.DIMENSION, location);

        ServerLevel level = location == null ? null : src.getServer().getLevel(instanceKey);
        // A name that contains a colon is never retried, so an explicit namespace is taken as
        // final; e.g. foo_1 is tried as minecraft:foo_1 and then syvilor:foo_1.
        if (level == null && location != null && !instanceName.contains(":")) {
            instanceKey = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("syvilor", instanceName));
            level = src.getServer().getLevel(instanceKey);
        }

        if (level == null) {
            src.sendFailure(Component.literal("§cไม่พบ instance: " + instanceName));
            return 0;
        }

        // Both calls use the key that actually resolved, whichever namespace it came from.
        MatchmakingManager.removeActiveMatch(instanceKey);
        RaidInstanceManager.autoResetInstance(instanceKey);

        String keyStr = instanceKey.location().toString();
        // The true flag also logs the message to other operators and the server log.
        src.sendSuccess(() -> Component.literal("§a[Raid] §fรีเซ็ต instance §e" + keyStr + " §fเรียบร้อย"), true);
        return 1;
    }

    // ═══════════════════════════════════════════
    //  /match end <player>
    // ═══════════════════════════════════════════
    private static int endPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        CommandSourceStack src = ctx.getSource();
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        UUID uuid = target.getUUID();

        // A player counts as in a raid if either check holds; the command is refused only when
        // neither does.
        boolean inRaid = RaidGameplayEvents.isRaidDimension(target.level());
        boolean hasTimer = RaidTimerHandler.hasActiveTimer(uuid);

        if (!inRaid && !hasTimer) {
            src.sendFailure(Component.literal("§cผู้เล่น " + target.getName().getString() + " ไม่อยู่ใน raid"));
            return 0;
        }

        if (hasTimer) {
            // The instance key is read before the timer is stopped so it is still at hand for the
            // cleanup calls below.
            ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(uuid);
            RaidTimerHandler.stopTimerForPlayer(target);
            if (instanceKey != null) {
                ServerLevel raidLevel = src.getServer().getLevel(instanceKey);
                // playerLeftRaid needs a loaded level, but playerLeftInstance runs on the key
                // alone, so the instance slot is released even when the level is not loaded.
                if (raidLevel != null) {
                    RaidDimensionManager.playerLeftRaid(raidLevel);
                }
                RaidInstanceManager.playerLeftInstance(instanceKey);
            }
        }

        // The teleport runs whether or not a timer existed, so a player in a raid dimension
        // without a timer is still moved out.
        ServerLevel safeZone = src.getServer().getLevel(SAFE_ZONE_KEY);
        if (safeZone != null) {
            target.teleportTo(safeZone, -328, 71, -203, 0, 0);
        }

        // Disconnect grace data is cleared in every case, so no pending grace entry for this
        // player outlives the forced end.
        RaidTimerHandler.clearDisconnected(uuid);

        // The target is told directly, and the sender gets a confirmation that is also logged to
        // operators.
        target.sendSystemMessage(Component.literal("§c[Raid] §fAdmin ได้สิ้นสุด Raid ของคุณ"));
        String name = target.getName().getString();
        src.sendSuccess(() -> Component.literal("§a[Raid] §fสิ้นสุด Raid ของ §e" + name + " §fเรียบร้อย"), true);
        return 1;
    }

    // ═══════════════════════════════════════════
    //  /match resetall
    // ═══════════════════════════════════════════
    private static int resetAll(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        // The count sits in a one-element array, and its value is copied into c before the message
        // lambda captures it.
        int[] count = {0};

        // Instances are named <map>_1 to <map>_3 under the "syvilor" namespace. Only loaded
        // levels are reset and counted, so the total ranges from 0 to 3 × the number of maps.
        for (String map : RaidMaps.ACTIVE) {
            for (int i = 1; i <= 3; i++) {
                ResourceKey<Level> instanceKey = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath("syvilor", map + "_" + i));
                ServerLevel level = src.getServer().getLevel(instanceKey);
                if (level != null) {
                    MatchmakingManager.removeActiveMatch(instanceKey);
                    RaidInstanceManager.autoResetInstance(instanceKey);
                    count[0]++;
                }
            }
        }

        // Each online player whose current level is a raid dimension is cleaned up as /match end
        // does, except that disconnect data is not cleared and players with a timer who are
        // outside a raid dimension are skipped.
        for (ServerPlayer player : src.getServer().getPlayerList().getPlayers()) {
            if (RaidGameplayEvents.isRaidDimension(player.level())) {
                // Read before stopTimerForPlayer, for the same reason as in endPlayer.
                ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(player.getUUID());
                RaidTimerHandler.stopTimerForPlayer(player);
                if (instanceKey != null) {
                    ServerLevel raidLevel = src.getServer().getLevel(instanceKey);
                    if (raidLevel != null) {
                        RaidDimensionManager.playerLeftRaid(raidLevel);
                    }
                    RaidInstanceManager.playerLeftInstance(instanceKey);
                }
                // The safe zone is looked up again for each player; if it is not loaded, the
                // player is still cleaned up and messaged but not moved.
                ServerLevel safeZone = src.getServer().getLevel(SAFE_ZONE_KEY);
                if (safeZone != null) {
                    player.teleportTo(safeZone, -328, 71, -203, 0, 0);
                }
                player.sendSystemMessage(Component.literal("§c[Raid] §fAdmin ได้รีเซ็ต Raid ทั้งหมด"));
            }
        }

        // The reported total counts instances reset, not players moved.
        int c = count[0];
        src.sendSuccess(() -> Component.literal("§a[Raid] §fรีเซ็ต §e" + c + " §finstance เรียบร้อย"), true);
        return 1;
    }

    // ═══ Helpers ═══
    private static String formatTime(int seconds) {
        // Minutes never roll over into hours, e.g. 125 gives "02:05" and 3725 gives "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
