/*
 * Client-to-server payload asking to drop one corpse loot item at the player. It carries the
 * corpse id and the zone and cell of the item.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Drops an item from a corpse's loot at the player: the source is a
 * REVEALED cell of the corpse's loot (enforced server-side via
 * {@link syvilor.loot.search.CorpseSearchManager#isRevealed}); the item
 * pops at the player. {@code srcX}/{@code srcY} locate the cell within
 * {@code srcZone}; the item is removed from the corpse snapshot only.
 */
public record DropCorpseItemPacket(
        int entityId,
        String srcZone, int srcX, int srcY) implements CustomPacketPayload {

    public static final Type<DropCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "drop_corpse_item"));

    /**
     * Encoded as a VarInt entity id, a UTF zone, then two fixed-width ints. The decoder reads them
     * back in the same order, so the two sides must change together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, DropCorpseItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId());
                buf.writeUtf(p.srcZone());
                buf.writeInt(p.srcX());
                buf.writeInt(p.srcY());
            },
            buf -> new DropCorpseItemPacket(
                    buf.readVarInt(), buf.readUtf(), buf.readInt(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
