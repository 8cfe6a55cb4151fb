/*
 * Empty payload under syvilor:open_admin_panel, so the packet's arrival is the whole message.
 */
package syvilor.network.admin;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenAdminPanelPacket() implements CustomPacketPayload {
	public static final Type<OpenAdminPanelPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "open_admin_panel"));
	/**
	 * StreamCodec.unit writes no bytes and returns this same shared instance on every decode, so
	 * any field added to the record would need a different codec.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, OpenAdminPanelPacket> STREAM_CODEC =
			StreamCodec.unit(new OpenAdminPanelPacket());

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
