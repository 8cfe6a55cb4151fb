package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

// Client → server: takes an item out of a container that sits at (hostX, hostY) in the grid
// named by hostZone. CONTAINER means the host is a lootable crate in the world at
// containerPos; any other zone is resolved from the player's grids via ContainerHostResolver.
// Items taken from a container in the stash go to the stash; otherwise they are placed on
// the player.
public record QuickMoveFromContainerPacket(
        String hostZone,
        int hostX, int hostY,
        int itemX, int itemY,
        BlockPos containerPos
) implements CustomPacketPayload {

    public static final Type<QuickMoveFromContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "quick_move_from_container")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, QuickMoveFromContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // The handler matches this string exactly and case-sensitively against
                        // "CONTAINER" and "STASH".
                        buf.writeUtf(p.hostZone());
                        buf.writeInt(p.hostX());
                        buf.writeInt(p.hostY());
                        buf.writeInt(p.itemX());
                        buf.writeInt(p.itemY());
                        // Always written, but the handler reads it only when hostZone is
                        // "CONTAINER". It still must not be null, because writeBlockPos needs a
                        // position.
                        buf.writeBlockPos(p.containerPos());
                    },
                    buf -> new QuickMoveFromContainerPacket(
                            buf.readUtf(),
                            buf.readInt(), buf.readInt(),
                            buf.readInt(), buf.readInt(),
                            buf.readBlockPos()
                    )
            );

    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
