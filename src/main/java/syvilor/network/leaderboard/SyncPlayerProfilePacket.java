/*
 * Carries one player's UUID, display name and stored progression compound from server to client,
 * in reply to a RequestPlayerProfilePacket. The codec writes the UUID, then a name capped at 32
 * characters, then the NBT. The reader takes them back in the same order, because the constructor
 * arguments are evaluated left to right.
 */
package syvilor.network.leaderboard;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to Client. The full progression of one player. The progression compound is sent as-is.
 */
public record SyncPlayerProfilePacket(UUID player, String name, CompoundTag progression)
        implements CustomPacketPayload {

    public static final Type<SyncPlayerProfilePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_profile"));

    public static final StreamCodec<FriendlyByteBuf, SyncPlayerProfilePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUUID(p.player());
                        // This cap must match readUtf(32) in the reader. The name comes either
                        // from the live profile or from stored data in handleProfileRequest.
                        buf.writeUtf(p.name(), 32);
                        buf.writeNbt(p.progression());
                    },
                    buf -> new SyncPlayerProfilePacket(buf.readUUID(), buf.readUtf(32), buf.readNbt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
