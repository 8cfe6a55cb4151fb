/*
 * Sends a list of online players, excluding the requester, from server to client as a
 * count-prefixed sequence of UUID and name pairs. The codec delegates to the private encode and
 * decode methods, which must keep the same field order.
 */
package syvilor.network.friends;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C packet sending a list of online players (excluding self).
 */
public record OnlinePlayersPacket(
    List<OnlinePlayerEntry> players
) implements CustomPacketPayload {

    /**
     * One row of the list: a player's UUID and display name as a plain string.
     */
    public record OnlinePlayerEntry(UUID uuid, String name) {}

    public static final Type<OnlinePlayersPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "online_players"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OnlinePlayersPacket> STREAM_CODEC =
        StreamCodec.of(
            (buf, packet) -> OnlinePlayersPacket.encode(buf, packet),
            OnlinePlayersPacket::decode
        );

    private static void encode(RegistryFriendlyByteBuf buf, OnlinePlayersPacket packet) {
        // For example, two players produce varint 2 followed by a UUID and string for each; an
        // empty list writes only a single 0.
        buf.writeVarInt(packet.players().size());
        for (OnlinePlayerEntry entry : packet.players()) {
            buf.writeUUID(entry.uuid());
            ByteBufCodecs.STRING_UTF8.encode(buf, entry.name());
        }
    }

    private static OnlinePlayersPacket decode(RegistryFriendlyByteBuf buf) {
        int size = buf.readVarInt();
        // The initial capacity is the count read off the wire.
        List<OnlinePlayerEntry> players = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            UUID uuid = buf.readUUID();
            String name = ByteBufCodecs.STRING_UTF8.decode(buf);
            players.add(new OnlinePlayerEntry(uuid, name));
        }
        return new OnlinePlayersPacket(players);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
