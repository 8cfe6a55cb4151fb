/*
 * Client-to-server payload that says where the ammunition and the magazine to fill are kept. Each
 * side is given by a source code, grid coordinates, a pocket slot and a container position, and
 * the payload also carries a round limit. The codec writes the fields in declaration order and
 * reads them back in the same order.
 */
package syvilor.network.firearm;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S: load a magazine from an ammo source.
 * The short constructors use BlockPos.ZERO for both container positions;
 * maxRounds is -1 when not given.
 */
public record LoadMagPacket(
        int ammoSource, int ammoGridX, int ammoGridY, int ammoPocketSlot,
        BlockPos ammoContainerPos,
        int magSource, int magGridX, int magGridY, int magPocketSlot,
        BlockPos magContainerPos,
        int maxRounds
) implements CustomPacketPayload {

    public LoadMagPacket(int ammoSource, int ammoGridX, int ammoGridY, int ammoPocketSlot,
                         int magSource, int magGridX, int magGridY, int magPocketSlot) {
        this(ammoSource, ammoGridX, ammoGridY, ammoPocketSlot, BlockPos.ZERO,
             magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO, -1);
    }

    public LoadMagPacket(int ammoSource, int ammoGridX, int ammoGridY, int ammoPocketSlot,
                         int magSource, int magGridX, int magGridY, int magPocketSlot,
                         int maxRounds) {
        this(ammoSource, ammoGridX, ammoGridY, ammoPocketSlot, BlockPos.ZERO,
             magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO, maxRounds);
    }

    public static final CustomPacketPayload.Type<LoadMagPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    ResourceLocation.fromNamespaceAndPath("syvilor", "load_mag"));

    public static final StreamCodec<FriendlyByteBuf, LoadMagPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The write order must match the read order in the lambda below. Adding or
                        // moving a field means changing both.
                        buf.writeInt(p.ammoSource);
                        buf.writeInt(p.ammoGridX); buf.writeInt(p.ammoGridY); buf.writeInt(p.ammoPocketSlot);
                        buf.writeBlockPos(p.ammoContainerPos);
                        buf.writeInt(p.magSource);
                        buf.writeInt(p.magGridX); buf.writeInt(p.magGridY); buf.writeInt(p.magPocketSlot);
                        buf.writeBlockPos(p.magContainerPos);
                        buf.writeInt(p.maxRounds);
                    },
                    buf -> new LoadMagPacket(
                            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBlockPos(),
                            buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readBlockPos(),
                            buf.readInt())
            );

    /**
     * Returns the syvilor:load_mag type that this payload is registered and matched under.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
