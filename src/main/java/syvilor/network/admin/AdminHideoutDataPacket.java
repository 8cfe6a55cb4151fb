/*
 * Carries a target player's UUID, display name and hideout compound tag, written in that order and
 * read back in the same order. The codec is typed on RegistryFriendlyByteBuf, so it only works
 * where that buffer type is supplied.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminHideoutDataPacket(UUID targetUuid, String targetName, CompoundTag hideoutTag) implements CustomPacketPayload {
    public static final Type<AdminHideoutDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_hideout_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdminHideoutDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf));

    private static void encode(RegistryFriendlyByteBuf buf, AdminHideoutDataPacket p) {
        buf.writeUUID(p.targetUuid);
        // targetName has no null substitute here, so it must be non-null when encoding.
        buf.writeUtf(p.targetName);
        buf.writeNbt(p.hideoutTag);
    }

    private static AdminHideoutDataPacket decode(RegistryFriendlyByteBuf buf) {
        return new AdminHideoutDataPacket(buf.readUUID(), buf.readUtf(), buf.readNbt());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
