/*
 * Wraps one game token string in the syvilor:launcher_login payload; writeUtf sends it as a VarInt
 * byte length followed by UTF-8 bytes.
 */
package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LauncherLoginPacket(String gameToken) implements CustomPacketPayload {
	public static final Type<LauncherLoginPacket> TYPE =
			new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "launcher_login"));

	public static final StreamCodec<FriendlyByteBuf, LauncherLoginPacket> STREAM_CODEC =
			StreamCodec.of(
					(buf, pkt) -> buf.writeUtf(pkt.gameToken),
					buf -> new LauncherLoginPacket(buf.readUtf())
			);

	@Override
	public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
