/*
 * Defines a payload with no fields, so nothing but its type id is sent.
 */
package syvilor.network.stash;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S request to auto-sort the player's persistent stash grid.
 */
public record SortStashPacket() implements CustomPacketPayload {
    public static final SortStashPacket INSTANCE = new SortStashPacket();

    public static final Type<SortStashPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sort_stash"));

    /**
     * A unit codec writes no bytes and decodes every message to the shared INSTANCE, so receivers
     * always get the same object.
     */
    public static final StreamCodec<FriendlyByteBuf, SortStashPacket> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
