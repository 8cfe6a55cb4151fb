package syvilor.network.stance;

import syvilor.stance.StanceType;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server → client stance sync. Carries the player UUID so a single packet
 * can update a client's local copy of any player's stance.
 */
public record SyncStancePacket(UUID playerUuid, StanceType stance) implements CustomPacketPayload {
    public static final Type<SyncStancePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stance"));

    /**
     * UUID first, then the stance ordinal. The decoder reads them as constructor arguments and
     * relies on left-to-right evaluation, so the field order here must not change.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncStancePacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeUUID(pkt.playerUuid());
                        buf.writeEnum(pkt.stance());
                    },
                    buf -> new SyncStancePacket(buf.readUUID(), buf.readEnum(StanceType.class))
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
