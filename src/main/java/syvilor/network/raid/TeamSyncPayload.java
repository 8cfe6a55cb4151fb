/*
 * Carries a list of teammate UUIDs. The codec writes a 4-byte count and then each UUID as two
 * longs, most significant half first. Decode rebuilds the list in the same order, so list order is
 * kept across the wire.
 */
package syvilor.network.raid;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record TeamSyncPayload(java.util.List<java.util.UUID> teammates)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<TeamSyncPayload> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "team_sync"));

    public static final StreamCodec<ByteBuf, TeamSyncPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public TeamSyncPayload decode(ByteBuf buf) {
                    // Two teammates are sent as 4 bytes of count plus 2 × 16 bytes of UUID halves,
                    // 36 bytes in all.
                    int count = buf.readInt();
                    java.util.List<java.util.UUID> list =
                            new java.util.ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        // The arguments are evaluated left to right, so the first readLong
                        // supplies the most significant bits and the second the least, which
                        // matches encode.
                        list.add(new java.util.UUID(buf.readLong(), buf.readLong()));
                    }
                    return new TeamSyncPayload(list);
                }

                @Override
                public void encode(ByteBuf buf, TeamSyncPayload p) {
                    buf.writeInt(p.teammates().size());
                    for (java.util.UUID uuid : p.teammates()) {
                        buf.writeLong(uuid.getMostSignificantBits());
                        buf.writeLong(uuid.getLeastSignificantBits());
                    }
                }
            };

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
