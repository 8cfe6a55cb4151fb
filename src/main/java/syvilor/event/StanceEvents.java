/*
 * Handles the client's stance, lean, aim and hold-breath packets on the server. Stance and lean
 * are written to attachments and echoed to the sender and to every player tracking them; aim and
 * hold-breath are just membership in two UUID sets that StaminaEvents reads each tick. The rules
 * tying them together are that breath can be held only while aiming, that lowering the weapon
 * drops the breath, and that StaminaEvents calls releaseBreath when arm stamina runs out. A
 * joining player receives everyone's stance and lean, and a leaving player is removed from both
 * sets.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.lean.LeanState;
import syvilor.network.firearm.SetAimingPacket;
import syvilor.network.firearm.SetHoldBreathPacket;
import syvilor.network.lean.SetLeanPacket;
import syvilor.network.lean.SyncLeanPacket;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.network.stance.SyncStancePacket;
import syvilor.stance.StanceType;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of stance, lean, aiming and hold-breath. Stance and lean live in the player's
 * attachments and are sent back to the player and to everyone tracking them; aiming and
 * hold-breath are kept here, for the stamina drain in {@link StaminaEvents}.
 */
@EventBusSubscriber(modid = "syvilor")
public class StanceEvents {

    /**
     * Being in a set is the whole state: a missing UUID means not aiming or not holding breath.
     * Entries leave on a lower-aim packet, on releaseBreath, or on logout.
     */
    private static final Set<UUID> AIMING = ConcurrentHashMap.newKeySet();
    private static final Set<UUID> HOLDING_BREATH = ConcurrentHashMap.newKeySet();

    public static void handleChangeStance(ChangeStancePacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the server's main thread, where the attachment and the
        // entity dimensions can be changed.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            StanceType stance = packet.stance();
            // The stance from the packet is stored as sent, with no check against the player's
            // current state.
            player.setData(ModAttachments.STANCE, stance);
            // The hitbox follows the stance, so it is recomputed at once.
            player.refreshDimensions();
            SyncStancePacket sync = new SyncStancePacket(player.getUUID(), stance);
            PacketDistributor.sendToPlayer(player, sync);
            // The tracking send does not include the player, so the two sends together reach the
            // sender and every tracking client.
            PacketDistributor.sendToPlayersTrackingEntity(player, sync);
        });
    }

    public static void handleSetLean(SetLeanPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            LeanState lean = packet.lean();
            player.setData(ModAttachments.LEAN_STATE, lean);
            SyncLeanPacket sync = new SyncLeanPacket(player.getUUID(), lean);
            PacketDistributor.sendToPlayer(player, sync);
            PacketDistributor.sendToPlayersTrackingEntity(player, sync);
        });
    }

    public static void handleSetAiming(SetAimingPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Starting to aim only adds the player to the aim set, so any held-breath state is
            // left as it is.
            if (packet.aiming()) {
                AIMING.add(player.getUUID());
            } else {
                // Lowering the weapon also lets the breath go.
                AIMING.remove(player.getUUID());
                HOLDING_BREATH.remove(player.getUUID());
            }
        });
    }

    public static void handleSetHoldBreath(SetHoldBreathPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Breath can only be held while aiming.
            if (packet.holding() && AIMING.contains(player.getUUID())) {
                HOLDING_BREATH.add(player.getUUID());
            } else {
                HOLDING_BREATH.remove(player.getUUID());
            }
        });
    }

    public static boolean isAiming(UUID playerId) {
        return AIMING.contains(playerId);
    }

    public static boolean isHoldingBreath(UUID playerId) {
        return HOLDING_BREATH.contains(playerId);
    }

    /** Stamina ran out: the held breath is let go. */
    public static void releaseBreath(UUID playerId) {
        HOLDING_BREATH.remove(playerId);
    }

    /** A player who joins sees the stance and lean of everyone already online. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joined)) return;
        // Covers every player in the server's list at the moment of joining. Later changes reach
        // this player through the tracking sends in the handlers.
        for (ServerPlayer other : joined.server.getPlayerList().getPlayers()) {
            // Both packets for each player go out in one send call.
            PacketDistributor.sendToPlayer(joined,
                    new SyncStancePacket(other.getUUID(), other.getData(ModAttachments.STANCE)),
                    new SyncLeanPacket(other.getUUID(), other.getData(ModAttachments.LEAN_STATE)));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        UUID id = event.getEntity().getUUID();
        // Clearing both sets means a player who rejoins starts neither aiming nor holding breath,
        // even if the last packet said otherwise.
        AIMING.remove(id);
        HOLDING_BREATH.remove(id);
    }
}
