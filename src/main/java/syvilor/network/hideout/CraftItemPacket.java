/*
 * Carries one recipe id from client to server as a single UTF string. STREAM_CODEC pairs encode
 * and decode so that string is the whole wire form, and type() returns the shared TYPE key.
 */
package syvilor.network.hideout;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client → Server: request to start crafting a hideout recipe.
 */
public record CraftItemPacket(String recipeId) implements CustomPacketPayload {

    /**
     * Payload key in the syvilor namespace, used to match this packet on both sides.
     */
    public static final Type<CraftItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "craft_hideout_item"));

    public static final StreamCodec<FriendlyByteBuf, CraftItemPacket> STREAM_CODEC =
            StreamCodec.of(CraftItemPacket::encode, CraftItemPacket::decode);

    /**
     * Writes only recipeId, and decode reads it back in the same order.
     */
    private static void encode(FriendlyByteBuf buf, CraftItemPacket pkt) {
        buf.writeUtf(pkt.recipeId);
    }

    private static CraftItemPacket decode(FriendlyByteBuf buf) {
        return new CraftItemPacket(buf.readUtf());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
