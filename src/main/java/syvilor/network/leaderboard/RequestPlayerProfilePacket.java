/*
 * Carries the UUID of the player whose profile the client wants. handleProfileRequest answers it
 * with a SyncPlayerProfilePacket, or sends nothing when no profile is stored for that UUID.
 */
package syvilor.network.leaderboard;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Client to Server. Asks for the full progression of one player. */
public record RequestPlayerProfilePacket(UUID player) implements CustomPacketPayload {

    public static final Type<RequestPlayerProfilePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "request_profile"));

    /**
     * writeUUID writes the UUID as two longs, so the payload is always 16 bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestPlayerProfilePacket> STREAM_CODEC =
            StreamCodec.of((buf, p) -> buf.writeUUID(p.player()),
                    buf -> new RequestPlayerProfilePacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
