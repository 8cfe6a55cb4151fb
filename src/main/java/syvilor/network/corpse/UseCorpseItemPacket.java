/*
 * Carries a client request to use an item in a corpse slot or grid cell: the corpse entity id, the
 * source zone and position, whether to use all of it, and an amount for partial use. TYPE
 * identifies the payload and STREAM_CODEC serializes it.
 */
package syvilor.network.corpse;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: use an item in a corpse slot or grid cell, either
 * all of it or the given amount.
 */
public record UseCorpseItemPacket(int entityId, String srcZone, int srcX, int srcY,
                                  boolean useAll, int amount) implements CustomPacketPayload {

    public static final Type<UseCorpseItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "use_corpse_item"));

    /**
     * The decoder reads the fields in the same order the encoder writes them, and amount is always
     * sent, even when useAll is true.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UseCorpseItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeUtf(p.srcZone);
                buf.writeInt(p.srcX);
                buf.writeInt(p.srcY);
                buf.writeBoolean(p.useAll);
                buf.writeInt(p.amount);
            },
            buf -> new UseCorpseItemPacket(buf.readVarInt(), buf.readUtf(),
                    buf.readInt(), buf.readInt(), buf.readBoolean(), buf.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
