/*
 * Carries only a target player's UUID, with the same byte layout as AdminViewCharacterPacket but
 * its own channel id.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminViewHideoutPacket(UUID targetUuid) implements CustomPacketPayload {
    public static final Type<AdminViewHideoutPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_view_hideout"));

    /**
     * The payload is exactly the 16-byte UUID, with no length prefix or version field, so adding
     * any field changes the layout for both sides.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminViewHideoutPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.targetUuid),
            buf -> new AdminViewHideoutPacket(buf.readUUID()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
