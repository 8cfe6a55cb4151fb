/*
 * Admin command that sets a player's level by writing the total XP that level requires into the
 * player's REPUTATION attachment, then syncing the attachment to that player. Brigadier bounds the
 * level argument to 1..ReputationData.MAX_LEVEL, so out-of-range input is rejected before setLevel
 * runs. Both branches share setLevel and differ only in the target.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import syvilor.attachments.ModAttachments;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.reputation.ReputationData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin command: /level &lt;level&gt; [player] sets a player's level by setting their total XP to
 * the amount that level needs. Without a player it applies to the caller.
 */
public class LevelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("level")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("level", IntegerArgumentType.integer(1, ReputationData.MAX_LEVEL))
                        .executes(ctx -> setLevel(ctx, ctx.getSource().getPlayerOrException()))
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(ctx -> setLevel(ctx, EntityArgument.getPlayer(ctx, "player"))))));
    }

    private static int setLevel(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        int level = IntegerArgumentType.getInteger(ctx, "level");

        ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
        // The level itself is never written, only the XP. The message reports whatever
        // rep.getLevel() returns after the XP change.
        rep.setXp(ReputationData.xpForLevel(level));
        // Only the target receives the sync, not the player or console that ran the command.
        PacketDistributor.sendToPlayer(target, SyncReputationPayload.from(0, 0f, rep));

        // The true flag also broadcasts the success message to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("§a[Level] §f"
                + target.getGameProfile().getName() + " → level §e" + rep.getLevel()), true);
        return 1;
    }
}
