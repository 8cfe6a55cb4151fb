/*
 * When a server player starts tracking an entity, sends that viewer the entity's equipment. A scav
 * target is synced with a single packet holding its network id and an equipment tag. A player
 * target has its character attachment handed to CharacterSyncUtil, which does the sending. Any
 * other target sends nothing.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.ScavEntity;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.scav.SyncScavEquipmentPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "syvilor")
public class ScavNetworkEvents {

    // Отправляем наблюдателю снаряжение скава или игрока, которого он начал отслеживать
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Packets can only go to a ServerPlayer, so the event is ignored when the viewer is any
        // other kind of player.
        if (!(event.getEntity() instanceof ServerPlayer viewer)) return;

        if (event.getTarget() instanceof ScavEntity scav) {
            PacketDistributor.sendToPlayer(viewer,
                    new SyncScavEquipmentPacket(scav.getId(), scav.buildEquipmentTagForSync()));
            // Returning here keeps a scav target from also reaching the player branch below.
            return;
        }

        if (event.getTarget() instanceof ServerPlayer target) {
            // The target's character attachment supplies the equipment that the viewer receives.
            CharacterData data = target.getData(ModAttachments.CHARACTER.get());
            CharacterSyncUtil.sendEquipmentTo(viewer, target, data);
        }
    }
}
