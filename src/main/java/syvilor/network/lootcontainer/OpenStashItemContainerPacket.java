package syvilor.network.lootcontainer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S - the player asked to open a stash item that is itself a container,
 * identified by its position in the stash grid.
 */
public record OpenStashItemContainerPacket(int stashX, int stashY) implements CustomPacketPayload {

    /**
     * The namespace and path identify this payload on the wire. Both sides must register the same
     * id.
     */
    public static final Type<OpenStashItemContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_stash_item_container"));

    /**
     * X is written before Y and read in the same order. The coordinates are not checked here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenStashItemContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> { buf.writeVarInt(p.stashX()); buf.writeVarInt(p.stashY()); },
                    buf -> new OpenStashItemContainerPacket(buf.readVarInt(), buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
