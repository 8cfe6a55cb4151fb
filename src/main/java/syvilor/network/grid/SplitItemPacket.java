/*
 * Carries a request to split part of a stack from one grid cell into another, with source and
 * target zones given as the integer ids below rather than strings. The codec writes seven ints in
 * field order, then a presence flag, then the block position only when the flag is set. The
 * decoder reads them back in the same order, so writer and reader must change together.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Client → server: splits `amount` off the stack at (sourceX, sourceY) in the source zone
// into (targetX, targetY) in the target zone.
public record SplitItemPacket(
        int source, int sourceX, int sourceY,
        int target, int targetX, int targetY,
        int amount,
        @org.jetbrains.annotations.Nullable BlockPos containerPos
) implements CustomPacketPayload {

    // Zone ids used for source and target.
    public static final int TARGET_STASH = 0;
    public static final int TARGET_RIG = 1;
    public static final int TARGET_BACKPACK = 2;
    public static final int TARGET_POCKET = 3;
    public static final int TARGET_POUCH = 4;
    /**
     * The ids are sent as raw ints and the codec does no range check, so a value outside 0 to 5
     * decodes without error. Any checking falls to whatever reads the packet.
     */
    public static final int TARGET_CONTAINER = 5;

    public static final Type<SplitItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "split_item")
    );

    // containerPos is optional, so it is preceded by a presence flag.
    public static final StreamCodec<RegistryFriendlyByteBuf, SplitItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeInt(p.source);
                buf.writeInt(p.sourceX);
                buf.writeInt(p.sourceY);
                buf.writeInt(p.target);
                buf.writeInt(p.targetX);
                buf.writeInt(p.targetY);
                // amount is written as a plain int, so zero or negative values pass through the
                // codec unchanged.
                buf.writeInt(p.amount);
                boolean hasPos = p.containerPos != null;
                // Example: with containerPos null, the packet is seven 4-byte ints plus one flag
                // byte, 29 bytes. With a position, the block position adds an 8-byte long, for 37
                // bytes.
                buf.writeBoolean(hasPos);
                if (hasPos) buf.writeBlockPos(p.containerPos);
            },
            buf -> {
                int source = buf.readInt();
                int sourceX = buf.readInt();
                int sourceY = buf.readInt();
                int target = buf.readInt();
                int targetX = buf.readInt();
                int targetY = buf.readInt();
                int amount = buf.readInt();
                // The flag is read first, so an absent position consumes no further bytes and
                // decodes as null.
                BlockPos pos = buf.readBoolean() ? buf.readBlockPos() : null;
                return new SplitItemPacket(source, sourceX, sourceY, target, targetX, targetY, amount, pos);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
