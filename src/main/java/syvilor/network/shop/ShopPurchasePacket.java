/*
 * Carries a shop purchase request from client to server as a custom payload holding only the
 * product's position in the server-side product list. The codec turns it into a single four-byte
 * int and back.
 */
package syvilor.network.shop;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ShopPurchasePacket(int productIndex) implements CustomPacketPayload {
    public static final Type<ShopPurchasePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "shop_purchase")
    );

    /**
     * Encoding and decoding must stay symmetric: one writeInt paired with one readInt, so adding a
     * field means changing both methods in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, ShopPurchasePacket> STREAM_CODEC = StreamCodec.of(
        (buf, packet) -> encode(buf, packet),
        buf -> decode(buf)
    );

    private static void encode(FriendlyByteBuf buf, ShopPurchasePacket packet) {
        buf.writeInt(packet.productIndex);
    }

    private static ShopPurchasePacket decode(FriendlyByteBuf buf) {
        return new ShopPurchasePacket(buf.readInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
