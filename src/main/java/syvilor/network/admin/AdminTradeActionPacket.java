/*
 * Sends one trader edit made of the action ordinal, trader id, side, item id, price, minimum level
 * and currency. Decode reads these seven fields back by position in exactly that order.
 */
package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminTradeActionPacket(
        TradeAction action, String traderId, String side, String itemId, int price,
        int minLevel, String currency) implements CustomPacketPayload {
    public static final Type<AdminTradeActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_trade_action"));
    public static final StreamCodec<FriendlyByteBuf, AdminTradeActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p), buf -> decode(buf));

    /**
     * Ordinals go on the wire, so the constant order must be the same on both sides.
     */
    public enum TradeAction { ADD_OFFER, REMOVE_OFFER, SET_PRICE }

    private static void encode(FriendlyByteBuf buf, AdminTradeActionPacket p) {
        // Every string field is sent as empty when null, so the decoded packet never holds null
        // strings. Price and minLevel are sent for every action, including REMOVE_OFFER.
        buf.writeEnum(p.action); buf.writeUtf(p.traderId == null ? "" : p.traderId);
        buf.writeUtf(p.side == null ? "" : p.side); buf.writeUtf(p.itemId == null ? "" : p.itemId);
        buf.writeVarInt(p.price); buf.writeVarInt(p.minLevel);
        buf.writeUtf(p.currency == null ? "" : p.currency);
    }

    private static AdminTradeActionPacket decode(FriendlyByteBuf buf) {
        return new AdminTradeActionPacket(buf.readEnum(TradeAction.class), buf.readUtf(), buf.readUtf(),
                buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readUtf());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
