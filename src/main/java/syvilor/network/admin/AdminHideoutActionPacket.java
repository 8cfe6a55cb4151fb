/*
 * Sends a target player's UUID, a module name and a level as a fixed triple of UUID, string and
 * varint, and decode reads the three fields back in that order.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminHideoutActionPacket(UUID targetUuid, String moduleName, int level) implements CustomPacketPayload {
    public static final Type<AdminHideoutActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_hideout_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminHideoutActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf));

    private static void encode(FriendlyByteBuf buf, AdminHideoutActionPacket p) {
        buf.writeUUID(p.targetUuid);
        // A null module name is sent as an empty string, so the receiver never gets null and
        // cannot tell null from empty.
        buf.writeUtf(p.moduleName == null ? "" : p.moduleName);
        buf.writeVarInt(p.level);
    }

    private static AdminHideoutActionPacket decode(FriendlyByteBuf buf) {
        return new AdminHideoutActionPacket(buf.readUUID(), buf.readUtf(), buf.readVarInt());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
