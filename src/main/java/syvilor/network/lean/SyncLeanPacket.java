/*
 * Carries one player's UUID paired with that player's LeanState from server to client.
 */
package syvilor.network.lean;

import syvilor.lean.LeanState;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client. Carries one (uuid, lean) update for a player.
 */
public record SyncLeanPacket(UUID playerUuid, LeanState lean) implements CustomPacketPayload {

    public static final Type<SyncLeanPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_lean"));

    /**
     * The UUID is written as two longs and the lean as its ordinal VarInt, and the reader takes
     * them in that same order. Both sides need the same LeanState constant order for each ordinal
     * to decode to the intended state.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncLeanPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        buf.writeUUID(p.playerUuid());
                        buf.writeEnum(p.lean());
                    },
                    buf -> new SyncLeanPacket(buf.readUUID(), buf.readEnum(LeanState.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
