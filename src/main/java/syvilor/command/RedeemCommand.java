/*
 * Registers /redeem <code> for any player, since the command sets no permission requirement. The
 * rest of the line is taken as the code, the player is told the check has started, and player and
 * code are handed to RedeemApi.send.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import syvilor.api.RedeemApi;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class RedeemCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("redeem")
                .then(Commands.argument("code", StringArgumentType.greedyString())
                    .executes(context -> {
                        // Non-player sources such as the console make this throw, so the command
                        // fails for them.
                        ServerPlayer player = context.getSource().getPlayerOrException();
                        String code = StringArgumentType.getString(context, "code");

                        player.sendSystemMessage(Component.literal("§eกำลังตรวจสอบ Redeem Code..."));
                        RedeemApi.send(player, code);

                        // Returns at once; any result of the check is left to RedeemApi.
                        return 1;
                    }))
        );
    }
}
