/*
 * Carries a client's chosen CharacterSide under the id syvilor:create_character, encoding the enum
 * by its constant name as a UTF-8 string.
 */
package syvilor.network.character;

import syvilor.character.CharacterSide;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CreateCharacterPacket(CharacterSide side) implements CustomPacketPayload {
    
    public static final Type<CreateCharacterPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "create_character")
    );
    
    /**
     * Encoding by name keeps packets valid if constants are reordered, but renaming one breaks
     * them: valueOf throws IllegalArgumentException on a name with no matching constant.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateCharacterPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            packet -> packet.side().name(),
            name -> new CreateCharacterPacket(CharacterSide.valueOf(name))
        );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
