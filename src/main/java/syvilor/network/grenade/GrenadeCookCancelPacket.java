/*
 * Defines an empty server-to-client payload that tells the client to close its grenade throw HUD;
 * its codec writes no bytes and decodes to a fresh empty record.
 */
package syvilor.network.grenade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Server → client: the player aborted cooking / HUD should kill the overlay. */
public record GrenadeCookCancelPacket() implements CustomPacketPayload {

    public static final Type<GrenadeCookCancelPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_cook_cancel"));

    /**
     * A unit codec writes nothing, so receiving this packet is itself the whole message.
     */
    public static final StreamCodec<FriendlyByteBuf, GrenadeCookCancelPacket> STREAM_CODEC =
            StreamCodec.unit(new GrenadeCookCancelPacket());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
