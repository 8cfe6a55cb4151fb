// Stand-in for the host's EntityArgument: a player target by name, or @s / @p for the source's own player.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    private EntityArgument() {}

    public static EntityArgument player() { return new EntityArgument(); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            String sel = reader.readUnquotedString();
            if (sel.equals("s") || sel.equals("p")) return "@" + sel;
            reader.setCursor(start);
            throw reader.error("Unknown selector type '@" + sel + "'");
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw reader.error("Expected a player name");
        return name;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String target = ctx.getArgument(name, String.class);
        CommandSourceStack source = ctx.getSource();
        // Both @s and @p give the source's own player here, while in the game @p picks the player
        // nearest to the source's position.
        if (target.startsWith("@")) return source.getPlayerOrException();
        if (source.getServer() != null) {
            for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
                if (p.getName().getString().equals(target)) return p;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }
}
