// Stand-in for the host's CommandSourceStack: who runs a command (player or server), its permission level and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final ServerPlayer player;
    private final int permissionLevel;
    /** Every reply sent to this source, failures prefixed with "[failure] ". */
    private final List<String> replies = new ArrayList<>();

    /** player may be null (the server console). */
    public CommandSourceStack(MinecraftServer server, ServerLevel level, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.level = level;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public ServerPlayer getPlayer() { return player; }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public int getPermissionLevel() { return permissionLevel; }
    public List<String> getReplies() { return replies; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** The broadcast flag (tell other operators) is accepted; the reply goes to this source only. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        deliver(message.get(), "");
    }

    public void sendFailure(Component message) {
        deliver(message, "[failure] ");
    }

    private void deliver(Component message, String prefix) {
        replies.add(prefix + message.getString());
        if (player != null) player.sendSystemMessage(message);
        else System.out.println(prefix + message.getString());
    }
}
