package syvilor.network.character;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side helpers that push character state to clients. Each call serializes the state when it
 * is made and sends one packet per call.
 */
public final class CharacterSyncUtil {
    
    private CharacterSyncUtil() {}
    
    /**
     * Sincroniza uma slot específica do personagem com o jogador
     * 
     * @param player Jogador servidor (destinatário)
     * @param character Dados do personagem
     * @param slot Slot a sincronizar
     */
    public static void syncSlot(ServerPlayer player, CharacterData character, EquipmentSlotType slot) {
        // A null slot, or a slot with no data on the character, returns without sending anything.
        if (slot == null) return;
        EquipmentSlotData slotData = character.getSlot(slot);
        if (slotData == null) return;

        // Serializa os dados da slot
        CompoundTag tag = new CompoundTag();
        // The slot is serialized with the recipient's registry access, and the client decodes it
        // with its own level's registries.
        slotData.save(tag, player.registryAccess());

        PacketDistributor.sendToPlayer(
            player,
            new SyncWeaponSlotPacket(slot, tag)
        );
    }
    
    /**
     * Sincroniza múltiplas slots
     * 
     * @param player Jogador servidor
     * @param character Dados do personagem
     * @param slots Array de slots
     */
    public static void syncSlots(ServerPlayer player, CharacterData character,
                                  EquipmentSlotType... slots) {
        // Each slot goes out as its own SyncWeaponSlotPacket. Null entries are skipped, and an
        // empty array sends nothing.
        for (EquipmentSlotType slot : slots) {
            syncSlot(player, character, slot);
        }
    }
    
    /**
     * Sincroniza o PocketInventory com o jogador
     * 
     * @param player Jogador servidor (destinatário)
     * @param character Dados do personagem
     */
    public static void syncPockets(ServerPlayer player, CharacterData character) {
        PacketDistributor.sendToPlayer(
            player,
            new SyncPocketInventoryPacket(character.getPocketInventory().saveNBT(player.registryAccess()))
        );
    }
    
    /**
     * Sincroniza os equipamentos do jogador com todos os clientes que o rastreiam
     * 
     * @param player Jogador servidor
     * @param character Dados do personagem
     */
    public static void broadcastToTrackers(ServerPlayer player, CharacterData character) {
        // The whole character is serialized here, not only its equipment slots.
        CompoundTag tag = character.saveNBT(player.registryAccess());
        // This reaches only clients tracking this player, not the player itself, which gets its
        // own state through the other methods.
        PacketDistributor.sendToPlayersTrackingEntity(
            player,
            new SyncRemoteEquipmentPacket(player.getId(), tag)
        );
    }
    
    /**
     * Sincroniza os equipamentos de um jogador específico com um cliente específico
     * 
     * @param viewer Jogador que vai receber a informação
     * @param target Jogador cujos equipamentos serão enviados
     * @param targetCharacter Dados do personagem do target
     */
    public static void sendEquipmentTo(ServerPlayer viewer, ServerPlayer target, CharacterData targetCharacter) {
        // This sends to a single viewer and does not depend on the viewer already tracking the
        // target.
        CompoundTag tag = targetCharacter.saveNBT(viewer.registryAccess());
        PacketDistributor.sendToPlayer(
            viewer,
            new SyncRemoteEquipmentPacket(target.getId(), tag)
        );
    }
}
