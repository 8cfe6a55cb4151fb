/*
 * Carries a client's lobby request to the server: an action keyword, an optional UUID, a map name
 * and a ready flag, which LobbyPacketHandler dispatches on. Encode and decode must keep one field
 * order, since nothing else marks the fields: action string, a presence flag with two longs for
 * the UUID, map string, then the ready flag.
 */
package syvilor.network.lobby;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LobbyActionPacket(String action, UUID targetRoomId, String mapName, boolean ready) implements CustomPacketPayload {
    public static final Type<LobbyActionPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "lobby_action"));

    public static final StreamCodec<ByteBuf, LobbyActionPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public LobbyActionPacket decode(ByteBuf buf) {
            String action = ByteBufCodecs.STRING_UTF8.decode(buf);
            // A false flag means no UUID bytes follow, so targetRoomId decodes as null.
            UUID targetRoomId = buf.readBoolean() ? new UUID(buf.readLong(), buf.readLong()) : null;
            String mapName = ByteBufCodecs.STRING_UTF8.decode(buf);
            boolean ready = buf.readBoolean();
            return new LobbyActionPacket(action, targetRoomId, mapName, ready);
        }

        @Override
        public void encode(ByteBuf buf, LobbyActionPacket p) {
            ByteBufCodecs.STRING_UTF8.encode(buf, p.action());
            buf.writeBoolean(p.targetRoomId() != null);
            if (p.targetRoomId() != null) {
                buf.writeLong(p.targetRoomId().getMostSignificantBits());
                buf.writeLong(p.targetRoomId().getLeastSignificantBits());
            }
            // A null map name is sent as an empty string, so the receiver never decodes null here.
            ByteBufCodecs.STRING_UTF8.encode(buf, p.mapName() != null ? p.mapName() : "");
            buf.writeBoolean(p.ready());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
