/*
 * Debug command that reads a body part name and a bleed level name from two word arguments and
 * writes that level into the caller's BODY_PARTS attachment. It then pushes the updated body state
 * to the caller's client and confirms in chat. Input is upper-cased so it matches the enum
 * constants. A name that matches no constant fails the command with a chat message and changes
 * nothing.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import syvilor.attachments.ModAttachments;
import syvilor.medical.BleedLevel;
import syvilor.medical.BodyPart;
import syvilor.medical.BodyPartHpData;
import syvilor.network.medical.SyncBodyPartsPacket;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Test command for the bleeding system: /bleedtest &lt;part&gt; &lt;none|light|heavy&gt; sets the
 * bleed level of one body part of the caller. Permission level 2 and above.
 */
public class BleedTestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("bleedtest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("part", StringArgumentType.word())
                        .then(Commands.argument("level", StringArgumentType.word())
                                .executes(BleedTestCommand::execute))));
    }

    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Locale.ROOT keeps the upper-casing independent of the server's locale, so "left_arm"
        // becomes "LEFT_ARM" on any machine.
        String partName = StringArgumentType.getString(context, "part").toUpperCase(Locale.ROOT);
        String levelName = StringArgumentType.getString(context, "level").toUpperCase(Locale.ROOT);

        BodyPart part;
        BleedLevel level;
        // One catch covers both lookups, since valueOf throws IllegalArgumentException for an
        // unknown name, so the failure message cannot say which of the two was wrong.
        try {
            part = BodyPart.valueOf(partName);
            level = BleedLevel.valueOf(levelName);
        } catch (IllegalArgumentException e) {
            context.getSource().sendFailure(Component.literal("§cUnknown body part or bleed level"));
            return 0;
        }

        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS.get());
        data.setBleedLevel(part, level);
        // The sync packet is built from the data object after the change, so the client receives
        // the new bleed level.
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));

        context.getSource().sendSuccess(
                () -> Component.literal("§a[BleedTest] §f" + part.name() + " → " + level.name()), false);
        return 1;
    }
}
