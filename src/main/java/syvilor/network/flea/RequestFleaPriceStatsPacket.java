package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Pede as estatísticas de preço do item selecionado para listagem. Identifica o item na stash
 * pelo slot (stashX/stashY). Zonas de origem (sourceZone): "" = stash; "POCKET" = bolso
 * (itemX=índice); "CONTAINER" = item dentro de um contentor do stash (hostX/hostY = host no
 * stash, itemX/itemY = item no conteúdo); outras = contentor equipado (itemX/itemY = item local).
 */
public record RequestFleaPriceStatsPacket(int stashX, int stashY, long pricePerUnit, int quantity, int hostX, int hostY, int itemX, int itemY, String sourceZone) implements CustomPacketPayload {
	/**
	 * Zone values that FleaPacketHandler.resolveSource checks. "POCKET" is matched there as a
	 * literal, not as a constant.
	 */
	public static final String ZONE_STASH = "";
	public static final String ZONE_CONTAINER = "CONTAINER";

	/** Construtor com origem = stash. */
	public RequestFleaPriceStatsPacket(int stashX, int stashY, long pricePerUnit, int quantity) {
		// Unused coordinates are -1 because the stash zone reads only stashX and stashY.
		this(stashX, stashY, pricePerUnit, quantity, -1, -1, -1, -1, ZONE_STASH);
	}

	public static final Type<RequestFleaPriceStatsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "request_flea_price_stats"));
	public static final StreamCodec<FriendlyByteBuf, RequestFleaPriceStatsPacket> STREAM_CODEC = StreamCodec.of(RequestFleaPriceStatsPacket::encode, RequestFleaPriceStatsPacket::decode);

	private static void encode(FriendlyByteBuf buf, RequestFleaPriceStatsPacket packet) {
		buf.writeVarInt(packet.stashX);
		buf.writeVarInt(packet.stashY);
		buf.writeLong(packet.pricePerUnit);
		buf.writeVarInt(packet.quantity);
		// These four are fixed 4-byte ints, because -1 would take five bytes as a VarInt. Decode
		// must read them with readInt.
		buf.writeInt(packet.hostX);
		buf.writeInt(packet.hostY);
		buf.writeInt(packet.itemX);
		buf.writeInt(packet.itemY);
		// A null zone is sent as the stash zone. Zone names longer than 16 characters make
		// writeUtf throw, so any new zone must fit this cap.
		buf.writeUtf(packet.sourceZone == null ? ZONE_STASH : packet.sourceZone, 16);
	}

	private static RequestFleaPriceStatsPacket decode(FriendlyByteBuf buf) {
		return new RequestFleaPriceStatsPacket(buf.readVarInt(), buf.readVarInt(), buf.readLong(), buf.readVarInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readUtf(16));
	}

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
