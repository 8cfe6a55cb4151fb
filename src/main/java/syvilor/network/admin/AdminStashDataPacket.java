/*
 * Carries a target player's UUID, display name and stash compound tag, encoded and decoded in that
 * order on a RegistryFriendlyByteBuf.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminStashDataPacket(UUID targetUuid, String targetName, CompoundTag stashTag) implements CustomPacketPayload {
    public static final Type<AdminStashDataPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_stash_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdminStashDataPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> encode(buf, p),
            buf -> decode(buf));

    private static void encode(RegistryFriendlyByteBuf buf, AdminStashDataPacket p) {
        // No null substitute is applied to targetName, so it must be set before encoding. The tag
        // follows the name, so decode must read the string before the NBT.
        buf.writeUUID(p.targetUuid); buf.writeUtf(p.targetName); buf.writeNbt(p.stashTag);
    }

    private static AdminStashDataPacket decode(RegistryFriendlyByteBuf buf) {
        return new AdminStashDataPacket(buf.readUUID(), buf.readUtf(), buf.readNbt());
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
