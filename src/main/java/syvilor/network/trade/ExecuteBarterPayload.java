/*
 * Client request to carry out a barter offer, naming the trader and the offer by string id and
 * listing grid cells as x/y pairs. On the wire these are two UTF strings, a VarInt count, and two
 * VarInts per cell.
 */
package syvilor.network.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ExecuteBarterPayload(String traderId, String offerId, List<int[]> sourcePositions) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ExecuteBarterPayload> TYPE = new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "execute_barter"));
    public static final StreamCodec<FriendlyByteBuf, ExecuteBarterPayload> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf)
    );

    private static void encode(FriendlyByteBuf buf, ExecuteBarterPayload packet) {
        buf.writeUtf(packet.traderId());
        buf.writeUtf(packet.offerId());
        // A null position list is sent as an empty one, so the receiving side always decodes a
        // non-null list.
        List<int[]> positions = packet.sourcePositions() == null ? List.of() : packet.sourcePositions();
        buf.writeVarInt(positions.size());
        for (int[] pos : positions) {
            buf.writeVarInt(pos[0]);
            buf.writeVarInt(pos[1]);
        }
    }

    private static ExecuteBarterPayload decode(FriendlyByteBuf buf) {
        String traderId = buf.readUtf();
        String offerId = buf.readUtf();
        int count = buf.readVarInt();
        // Each VarInt takes at least one byte, so a pair needs at least two; halving the remaining
        // bytes caps the preallocation when the count is larger than the data.
        List<int[]> positions = new ArrayList<>(Math.min(count, buf.readableBytes() / 2));
        for (int i = 0; i < count; i++) {
            positions.add(new int[]{buf.readVarInt(), buf.readVarInt()});
        }
        return new ExecuteBarterPayload(traderId, offerId, positions);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
