/*
 * Carries one friend's UUID, name, status and a toast flag from server to client through a
 * hand-written codec. The server sends it when a request is accepted and on login and logout, and
 * decoding bounds-checks the status ordinal.
 */
package syvilor.network.friends;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C packet to notify a player that a friend's status has changed.
 * Includes status and a toast flag.
 */
public record FriendStatusPacket(
    UUID friendUuid,
    String friendName,
    FriendStatus status,
    boolean showToast
) implements CustomPacketPayload {

    public static final Type<FriendStatusPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "friend_status"));

    /**
     * Wire layout: two longs for the UUID (most significant first), a UTF-8 string, one byte for
     * the status ordinal, then one boolean byte.
     */
    public static final StreamCodec<ByteBuf, FriendStatusPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public FriendStatusPacket decode(ByteBuf buf) {
            UUID uuid = new UUID(buf.readLong(), buf.readLong());
            String name = ByteBufCodecs.STRING_UTF8.decode(buf);
            // readByte is signed, so bytes 0 to 3 map to OFFLINE, ONLINE, IN_LOBBY and IN_RAID;
            // for example 2 gives IN_LOBBY, while 7 or -1 give OFFLINE.
            int ordinal = buf.readByte();
            // Unknown ordinals fall back to OFFLINE
            FriendStatus status = ordinal >= 0 && ordinal < FriendStatus.values().length 
                ? FriendStatus.values()[ordinal] : FriendStatus.OFFLINE;
            boolean showToast = buf.readBoolean();
            return new FriendStatusPacket(uuid, name, status, showToast);
        }

        @Override
        public void encode(ByteBuf buf, FriendStatusPacket p) {
            buf.writeLong(p.friendUuid().getMostSignificantBits());
            buf.writeLong(p.friendUuid().getLeastSignificantBits());
            ByteBufCodecs.STRING_UTF8.encode(buf, p.friendName());
            // The byte is the enum's declaration position, so reordering or inserting FriendStatus
            // constants changes what each byte means to the receiver.
            buf.writeByte(p.status().ordinal());
            buf.writeBoolean(p.showToast());
        }
    };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
