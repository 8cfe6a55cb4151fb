/*
 * A client-to-server payload that names a quest by id and carries an action code, which
 * QuestActionHandler matches against the three ACTION constants. The codec writes the id as a UTF
 * string and then the action as a VarInt, and decode reads them back in that same order.
 */
package syvilor.network.quest;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client -> Server: performs an action (accept, abandon, turn in) on a quest.
 */
public record QuestActionPacket(String questId, int action) implements CustomPacketPayload {

    /**
     * Any other int is still encoded and decoded, and it falls into the handler's default branch.
     */
    public static final int ACTION_ACCEPT = 0;
    public static final int ACTION_ABANDON = 1;
    public static final int ACTION_TURN_IN = 2;

    public static final CustomPacketPayload.Type<QuestActionPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "quest_action"));

    public static final StreamCodec<FriendlyByteBuf, QuestActionPacket> STREAM_CODEC =
            StreamCodec.of(QuestActionPacket::encode, QuestActionPacket::decode);

    private static void encode(FriendlyByteBuf buf, QuestActionPacket packet) {
        buf.writeUtf(packet.questId);
        buf.writeVarInt(packet.action);
    }

    private static QuestActionPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so readUtf runs before readVarInt, which
        // matches encode.
        return new QuestActionPacket(buf.readUtf(), buf.readVarInt());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return TYPE; }
}
