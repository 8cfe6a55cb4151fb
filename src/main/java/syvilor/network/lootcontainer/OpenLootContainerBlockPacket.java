package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S — player right-clicked a real placed loot-container block.
 *
 * The server decides whether to start a search session (if the player
 * hasn't searched the container yet) or to immediately open
 * the grid (if already searched). The target BlockPos is the real
 * block position, so no marker-position encoding is needed here.
 */
public record OpenLootContainerBlockPacket(BlockPos pos) implements CustomPacketPayload {

    /**
     * The namespace and path identify this payload on the wire. Both sides must register the same
     * id.
     */
    public static final Type<OpenLootContainerBlockPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_loot_container_block"));

    /**
     * writeBlockPos packs the position into one long. Coordinates outside the packable range do
     * not round-trip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenLootContainerBlockPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBlockPos(p.pos()),
                    buf -> new OpenLootContainerBlockPacket(buf.readBlockPos())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
