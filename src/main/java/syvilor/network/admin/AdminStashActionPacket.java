/*
 * Sends a stash action for one player: the target UUID, the action ordinal, and a grid column and
 * row, all decoded in the same order.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminStashActionPacket(
        UUID targetUuid,
        StashAction action,
        int gridX, int gridY) implements CustomPacketPayload {

    public static final Type<AdminStashActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_stash_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminStashActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf));

    /**
     * These are sent by ordinal through writeEnum, so the constant order must match on sender and
     * receiver.
     */
    public enum StashAction {
        REMOVE_ITEM, CLEAR
    }

    private static void encode(FriendlyByteBuf buf, AdminStashActionPacket p) {
        buf.writeUUID(p.targetUuid); buf.writeEnum(p.action);
        // Both coordinates are always written, even for CLEAR. Negative values survive the varint
        // but take five bytes each.
        buf.writeVarInt(p.gridX); buf.writeVarInt(p.gridY);
    }

    private static AdminStashActionPacket decode(FriendlyByteBuf buf) {
        return new AdminStashActionPacket(buf.readUUID(), buf.readEnum(StashAction.class), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
