/*
 * Server-to-client notice that a named player invited the receiver to a room with a given map;
 * LobbyPacketHandler sends it after an invite passes its checks. The room UUID has no presence
 * flag and is always written as two longs, so encode requires a non-null roomId.
 */
package syvilor.network.lobby;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LobbyInvitePayload(String inviterName, UUID roomId, String selectedMap) implements CustomPacketPayload {
    public static final Type<LobbyInvitePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "lobby_invite"));

    public static final StreamCodec<ByteBuf, LobbyInvitePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public LobbyInvitePayload decode(ByteBuf buf) {
            String inviterName = ByteBufCodecs.STRING_UTF8.decode(buf);
            // Most significant bits first, matching the write order in encode.
            UUID roomId = new UUID(buf.readLong(), buf.readLong());
            String selectedMap = ByteBufCodecs.STRING_UTF8.decode(buf);
            return new LobbyInvitePayload(inviterName, roomId, selectedMap);
        }

        @Override
        public void encode(ByteBuf buf, LobbyInvitePayload p) {
            ByteBufCodecs.STRING_UTF8.encode(buf, p.inviterName());
            buf.writeLong(p.roomId().getMostSignificantBits());
            buf.writeLong(p.roomId().getLeastSignificantBits());
            // selectedMap gets no null substitution here; the invite sender supplies a fallback
            // name when the room lookup fails.
            ByteBufCodecs.STRING_UTF8.encode(buf, p.selectedMap());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
