/*
 * Describes an eating action in progress as a network payload named syvilor:sync_eating: remaining
 * and total ticks, a label, a source string, grid coordinates and a pocket slot. The codec writes
 * the seven fields in declaration order and reads them back in that same order, so any added field
 * needs matching changes on both sides.
 */
package syvilor.network.eating;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncEatingPacket(
        int ticksRemaining,
        int totalTicks,
        String label,
        String source,
        int gridX, int gridY,
        int pocketSlot
) implements CustomPacketPayload {

    public static final Type<SyncEatingPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_eating"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncEatingPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // These are fixed four-byte ints rather than var-ints, so each numeric
                        // field always costs exactly four bytes on the wire.
                        buf.writeInt(p.ticksRemaining);
                        buf.writeInt(p.totalTicks);
                        buf.writeUtf(p.label);
                        buf.writeUtf(p.source);
                        buf.writeInt(p.gridX);
                        buf.writeInt(p.gridY);
                        buf.writeInt(p.pocketSlot);
                    },
                    buf -> new SyncEatingPacket(
                            buf.readInt(), buf.readInt(),
                            buf.readUtf(), buf.readUtf(),
                            buf.readInt(), buf.readInt(), buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
