/*
 * Carries one target player UUID in the syvilor:admin_view_stash payload.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminViewStashPacket(UUID targetUuid) implements CustomPacketPayload {

	public static final Type<AdminViewStashPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("syvilor", "admin_view_stash"));

	public static final StreamCodec<FriendlyByteBuf, AdminViewStashPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, pkt) -> buf.writeUUID(pkt.targetUuid),
					buf -> new AdminViewStashPacket(buf.readUUID())
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
