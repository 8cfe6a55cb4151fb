/*
 * An empty request payload registered as "rack_slide". RackSlidePacketHandler treats its arrival
 * as the order to rack the slide of the active weapon.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RackSlidePacket() implements CustomPacketPayload {
    public static final Type<RackSlidePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "rack_slide"));

    public static final StreamCodec<FriendlyByteBuf, RackSlidePacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> encode(buf, packet), buf -> decode(buf));

    /**
     * There are no fields, so encode writes nothing and decode builds a new instance without
     * reading any bytes.
     */
    private static void encode(FriendlyByteBuf buf, RackSlidePacket p) {}

    private static RackSlidePacket decode(FriendlyByteBuf buf) {
        return new RackSlidePacket();
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
