/*
 * Sends a browse request: whether to show only the sender's own offers, which page and its size,
 * and the text, category, subcategory, item and sort filters. On the server the handler builds a
 * query from these values, or ignores them all when myOffers is set.
 */
package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Pedido de listagens do Flea Market com filtros/ordenação/paginação.
 * category = FleaCategory.name(); subCategory = FleaSubCategory.name(); itemId = id exato do
 * item ("" = sem filtro por item); sort = FleaSortMode.name().
 */
public record RequestFleaOffersPacket(boolean myOffers, int page, int pageSize, String search, String category, String subCategory, String itemId, String sort) implements CustomPacketPayload {
	public static final Type<RequestFleaOffersPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "request_flea_offers"));
	public static final StreamCodec<FriendlyByteBuf, RequestFleaOffersPacket> STREAM_CODEC = StreamCodec.of(RequestFleaOffersPacket::encode, RequestFleaOffersPacket::decode);

	private static void encode(FriendlyByteBuf buf, RequestFleaOffersPacket packet) {
		buf.writeBoolean(packet.myOffers);
		buf.writeVarInt(packet.page);
		buf.writeVarInt(packet.pageSize);
		// Each string has its own length cap: 64 for search and item id, and 32 for the enum
		// names. Decode must use the same caps in the same order, and a longer value makes
		// encoding fail.
		buf.writeUtf(packet.search, 64);
		buf.writeUtf(packet.category, 32);
		buf.writeUtf(packet.subCategory, 32);
		buf.writeUtf(packet.itemId, 64);
		buf.writeUtf(packet.sort, 32);
	}

	private static RequestFleaOffersPacket decode(FriendlyByteBuf buf) {
		return new RequestFleaOffersPacket(buf.readBoolean(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(64), buf.readUtf(32), buf.readUtf(32), buf.readUtf(64), buf.readUtf(32));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
