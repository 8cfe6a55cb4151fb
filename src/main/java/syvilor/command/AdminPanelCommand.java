/*
 * Registers a server command that, for sources at permission level 2 or above, sends an
 * OpenAdminPanelPacket to the calling player's client and reports success.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;

import syvilor.network.admin.OpenAdminPanelPacket;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Registers /adminpanel for permission level 2 and above. It only tells the caller's client to
 * open the admin panel; every admin action is checked again by AdminPanelPacketHandler.
 */
public class AdminPanelCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("adminpanel")
                .requires(source -> source.hasPermission(2))
                .executes(context -> {
                    // getPlayerOrException fails the command when the source is the console or a
                    // command block, since there is no client to open the panel on.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PacketDistributor.sendToPlayer(player, new OpenAdminPanelPacket());
                    return 1;
                }));
    }
}
