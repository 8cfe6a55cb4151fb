/*
 * Carries only a target player's UUID.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Pide ver el personaje del jugador indicado. */
public record AdminViewCharacterPacket(UUID targetUuid) implements CustomPacketPayload {
    public static final Type<AdminViewCharacterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_view_character"));

    /**
     * The whole payload is the 16 bytes of the UUID, written as two longs and read back with
     * readUUID.
     */
    public static final StreamCodec<FriendlyByteBuf, AdminViewCharacterPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.targetUuid),
            buf -> new AdminViewCharacterPacket(buf.readUUID()));

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
