package syvilor.network.character;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Handler para o packet SyncPlayerDataPacket.
 * Processa dados sincronizados do jogador no cliente.
 */
public class SyncPlayerDataPacketHandler {

    public static void handle(SyncPlayerDataPacket packet, IPayloadContext context) {
        // This runs on the client main thread. It overwrites the local character, and it needs the
        // client level to exist because its registries drive decoding.
        context.enqueueWork(() -> {
            // Usa ClientPlayerData para acessar os dados do CharacterData no cliente
            CharacterData character = ClientPlayerData.getCharacter();
            character.load(packet.data(), Minecraft.getInstance().level.registryAccess());
        });
    }
}
