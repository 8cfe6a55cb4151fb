package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: quick-move an item inside a loot container that lives inside a corpse.
 *
 * <p>The corpse entity is identified by its {@link net.minecraft.world.entity.Entity#getId() entity id}.
 * {@code hostZone} is {@code "RIG"} for the rig slot or {@code "BACKPACK"} for the backpack slot.
 * {@code (hostX, hostY)} is the grid coordinate of the container inside the host,
 * and {@code (itemX, itemY)} is the coordinate of the item inside the container's grid.</p>
 *
 * <p>The server re-validates that the container is revealed and the item exists, then tries to
 * move the item into the player's inventory. If it cannot be moved, nothing happens.</p>
 */
public record QuickMoveFromCorpseContainerPacket(
        int entityId,
        String hostZone,
        int hostX,
        int hostY,
        int itemX,
        int itemY
) implements CustomPacketPayload {

    /**
     * Channel id for this payload. Sender and receiver must register the same one.
     */
    public static final Type<QuickMoveFromCorpseContainerPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "quick_move_from_corpse_container"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuickMoveFromCorpseContainerPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Unlike the other corpse packets, the entity id here is a fixed four-byte
                        // int. The reader must match field by field in this order: id, zone, host
                        // x and y, item x and y.
                        buf.writeInt(p.entityId);
                        buf.writeUtf(p.hostZone);
                        buf.writeInt(p.hostX);
                        buf.writeInt(p.hostY);
                        buf.writeInt(p.itemX);
                        buf.writeInt(p.itemY);
                    },
                    buf -> new QuickMoveFromCorpseContainerPacket(
                            buf.readInt(), buf.readUtf(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
