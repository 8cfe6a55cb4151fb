/*
 * Sends a starter-kit action with a faction, an item id and a count, written as the enum ordinal,
 * two strings and a varint, and read back in that order.
 */
package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminStarterKitActionPacket(
        StarterKitAction action, String faction, String itemId, int count) implements CustomPacketPayload {
    public static final Type<AdminStarterKitActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_starter_kit_action"));
    public static final StreamCodec<FriendlyByteBuf, AdminStarterKitActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p), buf -> decode(buf));

    /**
     * These go on the wire by ordinal, so inserting or reordering constants changes their meaning
     * unless both sides declare the same order.
     */
    public enum StarterKitAction { SET_MONEY, ADD_ITEM, REMOVE_ITEM, RESET }

    private static void encode(FriendlyByteBuf buf, AdminStarterKitActionPacket p) {
        // A null faction or item id is sent as an empty string, so the receiver sees empty rather
        // than null. The count is sent unchanged whichever action is chosen.
        buf.writeEnum(p.action); buf.writeUtf(p.faction == null ? "" : p.faction);
        buf.writeUtf(p.itemId == null ? "" : p.itemId); buf.writeVarInt(p.count);
    }

    private static AdminStarterKitActionPacket decode(FriendlyByteBuf buf) {
        return new AdminStarterKitActionPacket(buf.readEnum(StarterKitAction.class), buf.readUtf(), buf.readUtf(), buf.readVarInt());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
