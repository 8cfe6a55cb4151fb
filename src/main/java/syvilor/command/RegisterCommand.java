/*
 * Command open to every player, with no permission check, that sends an OpenRegisterScreenPacket
 * to the caller's client; the server registers nothing here.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;

import syvilor.network.auth.OpenRegisterScreenPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registers /register for any player. It only opens the registration screen on the caller's
 * client; the registration itself goes through RegisterPacket and ServerPacketHandler.
 */
public class RegisterCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("register")
                .executes(context -> {
                    // Fails with a command error when run from the console or a command block,
                    // because there is no player to show the screen to.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PacketDistributor.sendToPlayer(player, new OpenRegisterScreenPacket());
                    return 1;
                }));
    }
}
