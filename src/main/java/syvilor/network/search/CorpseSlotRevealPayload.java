/*
 * Server-to-client message that reveals one corpse slot: which corpse, which zone, the slot
 * rectangle, two flags and the item as NBT. Encoding is a fixed sequence of fields with no count
 * or length prefix. Reader and writer stay in step only because their field order matches.
 */
package syvilor.network.search;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S→C. Reveals one corpse slot to the searcher.
 * Carries the slot's zone, position, size and item.
 */
public record CorpseSlotRevealPayload(
        int entityId,
        String zone,
        int x, int y,
        int width, int height,
        boolean rotated,
        boolean empty,
        CompoundTag stackTag
) implements CustomPacketPayload {

    public static final Type<CorpseSlotRevealPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "corpse_slot_reveal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CorpseSlotRevealPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeVarInt(pkt.entityId());
                        buf.writeUtf(pkt.zone());
                        buf.writeVarInt(pkt.x());
                        buf.writeVarInt(pkt.y());
                        buf.writeVarInt(pkt.width());
                        buf.writeVarInt(pkt.height());
                        // The two booleans take one byte each, rotated before empty. Swapping them
                        // here but not in the decoder would silently exchange their meanings.
                        buf.writeBoolean(pkt.rotated());
                        buf.writeBoolean(pkt.empty());
                        buf.writeNbt(pkt.stackTag());
                    },
                    buf -> new CorpseSlotRevealPayload(
                            buf.readVarInt(),
                            buf.readUtf(),
                            buf.readVarInt(), buf.readVarInt(),
                            buf.readVarInt(), buf.readVarInt(),
                            buf.readBoolean(), buf.readBoolean(),
                            buf.readNbt()
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
