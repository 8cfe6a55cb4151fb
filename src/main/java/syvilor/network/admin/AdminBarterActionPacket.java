/*
 * Payload for adding or removing a barter offer. It carries the trader and offer ids, a list of
 * input strings, the output item id and count, and a minimum level. encode and decode must keep
 * the same field order, with the input list sent as a varint count followed by that many strings.
 */
package syvilor.network.admin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminBarterActionPacket(
        AdminBarterActionPacket.BarterAction action,
        String traderId,
        String offerId,
        List<String> inputs,
        String outputItemId,
        int outputCount,
        int minLevel
) implements CustomPacketPayload {

    public enum BarterAction {
        ADD_OFFER,
        REMOVE_OFFER
    }

    public static final Type<AdminBarterActionPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "admin_barter_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminBarterActionPacket> STREAM_CODEC = StreamCodec.of(
            AdminBarterActionPacket::encode,
            AdminBarterActionPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, AdminBarterActionPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.traderId == null ? "" : p.traderId);
        buf.writeUtf(p.offerId == null ? "" : p.offerId);
        // A null list is sent as empty and null entries as empty strings, so decode always yields
        // a non-null list of non-null strings.
        List<String> inputs = p.inputs == null ? List.of() : p.inputs;
        buf.writeVarInt(inputs.size());
        for (String input : inputs) buf.writeUtf(input == null ? "" : input);
        buf.writeUtf(p.outputItemId == null ? "" : p.outputItemId);
        buf.writeVarInt(p.outputCount);
        buf.writeVarInt(p.minLevel);
    }

    private static AdminBarterActionPacket decode(FriendlyByteBuf buf) {
        BarterAction action = buf.readEnum(BarterAction.class);
        String traderId = buf.readUtf();
        String offerId = buf.readUtf();
        int size = buf.readVarInt();
        // The initial capacity is capped by the bytes still readable, so a large declared size
        // does not allocate up front. A negative size gives capacity 0, and the loop then reads
        // nothing.
        List<String> inputs = new ArrayList<>(Math.max(0, Math.min(size, buf.readableBytes())));
        for (int i = 0; i < size; i++) inputs.add(buf.readUtf());
        String outputItem = buf.readUtf();
        int outputCount = buf.readVarInt();
        int minLevel = buf.readVarInt();
        return new AdminBarterActionPacket(action, traderId, offerId, inputs, outputItem, outputCount, minLevel);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
