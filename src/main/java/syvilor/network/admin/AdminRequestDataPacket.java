/*
 * Defines a payload with no content, so its arrival alone is the request.
 */
package syvilor.network.admin;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Peticion de datos de admin, sin contenido. */
public record AdminRequestDataPacket() implements CustomPacketPayload {

    public static final Type<AdminRequestDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_request_data"));

    /**
     * The unit codec writes zero bytes, and decode always returns this one shared instance.
     * Because the record has no components, every instance equals it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdminRequestDataPacket> STREAM_CODEC =
            StreamCodec.unit(new AdminRequestDataPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
