/*
 * Carries a client request to take the item at a container grid cell and put it into a named
 * player zone at the given coordinates.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * gridX and gridY address the container cell. How targetX and targetY are read depends on the
 * zone; for POCKET only targetX is used.
 */
public record TakeContainerItemPacket(
        BlockPos containerPos,
        int gridX, int gridY,
        String targetZone, int targetX, int targetY
) implements CustomPacketPayload {
    public static final Type<TakeContainerItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "take_container_item"));
    /**
     * Both lambdas use one fixed order: position, grid cell, zone string, then target coordinates.
     * Changing the order on only one side would misread every later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TakeContainerItemPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBlockPos(pkt.containerPos());
                        buf.writeInt(pkt.gridX());
                        buf.writeInt(pkt.gridY());
                        buf.writeUtf(pkt.targetZone());
                        buf.writeInt(pkt.targetX());
                        buf.writeInt(pkt.targetY());
                    },
                    buf -> new TakeContainerItemPacket(
                            buf.readBlockPos(),
                            buf.readInt(), buf.readInt(),
                            buf.readUtf(), buf.readInt(), buf.readInt()
                    )
            );
    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
