/*
 * Payload that sends one player's character data as NBT, tagged with the player's UUID and name.
 * Unlike the other admin payloads here, it uses RegistryFriendlyByteBuf. Its codec writes the
 * UUID, the name and the tag in that order, and decode reads them back in the same sequence.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record AdminCharacterDataPacket(UUID targetUuid, String targetName, CompoundTag characterTag)
        implements CustomPacketPayload {

    public static final Type<AdminCharacterDataPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "admin_character_data"));

    public static final StreamCodec<RegistryFriendlyByteBuf, AdminCharacterDataPacket> STREAM_CODEC = StreamCodec.of(
            AdminCharacterDataPacket::encode,
            AdminCharacterDataPacket::decode
    );

    private static void encode(RegistryFriendlyByteBuf buf, AdminCharacterDataPacket p) {
        // Unlike the other admin packets, no null substitution is done here: the UUID, name and
        // tag are written as given.
        buf.writeUUID(p.targetUuid);
        buf.writeUtf(p.targetName);
        buf.writeNbt(p.characterTag);
    }

    private static AdminCharacterDataPacket decode(RegistryFriendlyByteBuf buf) {
        UUID uuid = buf.readUUID();
        String name = buf.readUtf();
        CompoundTag tag = buf.readNbt();
        return new AdminCharacterDataPacket(uuid, name, tag);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
