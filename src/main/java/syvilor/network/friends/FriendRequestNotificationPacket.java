/*
 * Defines a server-to-client payload carrying the UUID and name of a player who sent a friend
 * request; the friend handler builds and sends it right after storing a request.
 */
package syvilor.network.friends;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C packet to notify a player of an incoming friend request.
 */
public record FriendRequestNotificationPacket(
    UUID senderUuid,
    String senderName
) implements CustomPacketPayload {

    /**
     * The namespace-and-path id identifies this payload type on both sides of the connection.
     */
    public static final Type<FriendRequestNotificationPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "friend_request_notification"));

    /**
     * composite writes the UUID and then the name, and reads them back in the same order into the
     * constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FriendRequestNotificationPacket> STREAM_CODEC =
        StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, FriendRequestNotificationPacket::senderUuid,
            ByteBufCodecs.STRING_UTF8, FriendRequestNotificationPacket::senderName,
            FriendRequestNotificationPacket::new
        );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
