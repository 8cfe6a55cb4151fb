/*
 * A snapshot of one lobby room for display: room and host ids, selected map, countdown and
 * matchmaking status, and a list of players. Each PlayerInfo entry is written by a private nested
 * codec, which the outer codec calls once per player between the host UUID and the matchmaking
 * fields. The format has no tags, and its only length is the player count, so encode and decode
 * must keep the same field order.
 */
package syvilor.network.lobby;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LobbyStatePayload(UUID roomId, String selectedMap, boolean countdownActive, int countdownSeconds, UUID hostUuid, List<PlayerInfo> players, boolean matchmakingActive, int matchmakingTime) implements CustomPacketPayload {
    public static final Type<LobbyStatePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "lobby_state"));

    /**
     * One row per player; wasInvited is the last of its fields on the wire.
     */
    public static record PlayerInfo(UUID uuid, String name, int level, String faction, boolean isHost, boolean ready, boolean wasInvited) {}

    /**
     * Wire order is the UUID as two longs, name, int level, faction, then the host, ready and
     * invited flags. The decode constructor call relies on Java evaluating arguments left to right
     * to read them in this sequence.
     */
    private static final StreamCodec<ByteBuf, PlayerInfo> PLAYER_CODEC = new StreamCodec<>() {
        @Override
        public PlayerInfo decode(ByteBuf buf) {
            return new PlayerInfo(
                    new UUID(buf.readLong(), buf.readLong()),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readInt(),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean() // wasInvited packet field
            );
        }

        @Override
        public void encode(ByteBuf buf, PlayerInfo p) {
            buf.writeLong(p.uuid().getMostSignificantBits());
            buf.writeLong(p.uuid().getLeastSignificantBits());
            ByteBufCodecs.STRING_UTF8.encode(buf, p.name());
            buf.writeInt(p.level());
            ByteBufCodecs.STRING_UTF8.encode(buf, p.faction());
            buf.writeBoolean(p.isHost());
            buf.writeBoolean(p.ready());
            buf.writeBoolean(p.wasInvited());
        }
    };

    public static final StreamCodec<ByteBuf, LobbyStatePayload> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public LobbyStatePayload decode(ByteBuf buf) {
            UUID roomId = new UUID(buf.readLong(), buf.readLong());
            String selectedMap = ByteBufCodecs.STRING_UTF8.decode(buf);
            boolean countdownActive = buf.readBoolean();
            int countdownSeconds = buf.readInt();
            UUID hostUuid = new UUID(buf.readLong(), buf.readLong());
            // The count is a plain int read before any entries; a count of 0 gives an empty list.
            int playerCount = buf.readInt();
            List<PlayerInfo> players = new ArrayList<>(playerCount);
            for (int i = 0; i < playerCount; i++) players.add(PLAYER_CODEC.decode(buf));
            boolean matchmakingActive = buf.readBoolean();
            int matchmakingTime = buf.readInt();
            return new LobbyStatePayload(roomId, selectedMap, countdownActive, countdownSeconds, hostUuid, players, matchmakingActive, matchmakingTime);
        }

        @Override
        public void encode(ByteBuf buf, LobbyStatePayload p) {
            buf.writeLong(p.roomId().getMostSignificantBits());
            buf.writeLong(p.roomId().getLeastSignificantBits());
            // selectedMap and hostUuid have no presence flag, so both must be non-null when
            // encoding.
            ByteBufCodecs.STRING_UTF8.encode(buf, p.selectedMap());
            buf.writeBoolean(p.countdownActive());
            buf.writeInt(p.countdownSeconds());
            buf.writeLong(p.hostUuid().getMostSignificantBits());
            buf.writeLong(p.hostUuid().getLeastSignificantBits());
            // The size goes ahead of the entries so decode knows how many PLAYER_CODEC reads to
            // make; three players write the int 3 and then three entries.
            buf.writeInt(p.players().size());
            for (PlayerInfo pi : p.players()) PLAYER_CODEC.encode(buf, pi);
            // The matchmaking fields follow the list, so they can only be read after every player
            // entry has been consumed.
            buf.writeBoolean(p.matchmakingActive());
            buf.writeInt(p.matchmakingTime());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
