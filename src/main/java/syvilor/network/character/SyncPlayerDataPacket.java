package syvilor.network.character;

import syvilor.character.PlayerData;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet para sincronizar dados do jogador do servidor para o cliente.
 * 
 * Este packet carrega a tag NBT serializada dos dados do jogador.
 */
public record SyncPlayerDataPacket(CompoundTag data) implements CustomPacketPayload {
    
    /**
     * Tipo do payload, usado para registro no sistema de networking do NeoForge.
     * Identifica este packet como "syvilor:sync_player_data".
     */
    public static final Type<SyncPlayerDataPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "sync_player_data")
    );
    
    /**
     * StreamCodec para serialização/deserialização do packet.
     * Usa COMPOUND_TAG do ByteBufCodecs para serializar a tag NBT diretamente.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerDataPacket> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG,
            SyncPlayerDataPacket::data,
            SyncPlayerDataPacket::new
        );
    
    /**
     * Construtor que aceita PlayerData e um HolderLookup.Provider.
     * Serializa o PlayerData completo em uma tag NBT.
     * 
     * @param playerData O PlayerData a ser sincronizado
     * @param provider Provider de registro usado na serialização
     */
    public SyncPlayerDataPacket(PlayerData playerData, HolderLookup.Provider provider) {
        // PlayerData is serialized here on the sending side. The codec then only writes the
        // finished tag, so it never needs PlayerData or the provider itself.
        this(playerData.saveNBT(provider));
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
