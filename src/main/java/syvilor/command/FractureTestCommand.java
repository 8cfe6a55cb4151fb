/*
 * Debug command that flips the fracture flag of one named body part in the caller's BODY_PARTS
 * attachment. It sends the updated body state to that player's client and reports whether the part
 * is now fractured or healed. Running it twice on the same part returns the part to where it
 * started.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import syvilor.attachments.ModAttachments;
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
 * Test command for fractures: /fracturetest &lt;part&gt; toggles the fracture on one body part
 * of the caller. Permission level 2 and above.
 */
public class FractureTestCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("fracturetest")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("part", StringArgumentType.word())
                        .executes(FractureTestCommand::execute)));
    }

    private static int execute(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        // Upper-cased with Locale.ROOT so a lower-case name such as "head" matches the enum
        // constant HEAD.
        String partName = StringArgumentType.getString(context, "part").toUpperCase(Locale.ROOT);

        BodyPart part;
        try {
            part = BodyPart.valueOf(partName);
        } catch (IllegalArgumentException e) {
            // The failure message echoes the upper-cased name, not the text as typed.
            context.getSource().sendFailure(Component.literal("§cUnknown body part: " + partName));
            return 0;
        }

        BodyPartHpData data = player.getData(ModAttachments.BODY_PARTS.get());
        // The new value is the inverse of the current one: a fractured part is healed and an
        // intact one fractured. The same boolean later picks the wording of the chat message.
        boolean fractured = !data.isFractured(part);
        data.setFractured(part, fractured);
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(data));

        context.getSource().sendSuccess(
                () -> Component.literal("§a[FractureTest] §f" + part.name()
                        + (fractured ? " fractured" : " healed")), false);
        return 1;
    }
}
