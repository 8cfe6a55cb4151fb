package syvilor.network.lootcontainer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S — the player just indicated intent to interact with a ground-placed
 * container item entity. The server either kicks off a
 * search session or opens the container grid immediately, depending on
 * the entity's {@link syvilor.loot.search.ContainerSearchState}.
 *
 * @param entityId network id of the target GroundLootEntity.
 */
public record OpenGroundContainerPacket(int entityId) implements CustomPacketPayload {

    /**
     * The namespace and path identify this payload on the wire. Client and server must register
     * the same id.
     */
    public static final Type<OpenGroundContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_ground_container"));

    /**
     * The id is written as a VarInt, which takes fewer bytes for small non-negative values. A
     * negative value always takes five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGroundContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeVarInt(p.entityId()),
                    buf -> new OpenGroundContainerPacket(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
