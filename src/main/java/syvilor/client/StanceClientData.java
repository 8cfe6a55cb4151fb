/*
 * Holds the local player's stance and pose progress, plus remote players' stances and pose
 * progress keyed by UUID. Code that resolves a player picks the local fields for the client's own
 * player or a null player, and the remote maps otherwise. The tickAllRemote method must run each
 * tick to move each remote pose at a constant rate toward 0 for standing or 1 for any other
 * stance. The local poseProgress is not advanced here.
 */
package syvilor.client;

import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class StanceClientData {

    public static StanceType stance = StanceType.STANDING;

    /**
     * Pose progress runs from 0 when standing to 1 in any other stance.
     */
    public static float poseProgress = 0.0f;

    private static final Map<UUID, StanceType> remoteStance = new HashMap<>();
    private static final Map<UUID, Float> remotePoseProgress = new HashMap<>();

    /**
     * Progress moves in steps of 0.12 per tick. A full change takes 9 ticks: eight steps reach
     * 0.96, and the remaining 0.04 gap snaps to the target.
     */
    private static final float REMOTE_POSE_SPEED = 0.12f;

    public static void setRemote(UUID uuid, StanceType newStance) {
        remoteStance.put(uuid, newStance);
        // A new remote player starts at progress 0 and animates into a non-standing stance.
        remotePoseProgress.putIfAbsent(uuid, 0.0f);
    }

    public static StanceType getRemoteStance(UUID uuid) {
        return remoteStance.getOrDefault(uuid, StanceType.STANDING);
    }

    public static float getRemotePoseProgress(UUID uuid) {
        return remotePoseProgress.getOrDefault(uuid, 0.0f);
    }

    public static StanceType resolveStance(Player player) {
        Minecraft mc = Minecraft.getInstance();
        // The client's own player is matched by UUID. Players with no received state fall back to
        // STANDING and 0.
        if (player == null || (mc.player != null && player.getUUID().equals(mc.player.getUUID()))) {
            return stance;
        }
        return getRemoteStance(player.getUUID());
    }

    public static float resolvePoseProgress(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (player == null || (mc.player != null && player.getUUID().equals(mc.player.getUUID()))) {
            return poseProgress;
        }
        return getRemotePoseProgress(player.getUUID());
    }

    public static void tickAllRemote() {
        for (UUID uuid : remoteStance.keySet()) {
            StanceType target = remoteStance.get(uuid);
            float targetProgress = target == StanceType.STANDING ? 0.0f : 1.0f;
            float current = remotePoseProgress.getOrDefault(uuid, 0.0f);
            float diff = targetProgress - current;
            // Snapping once the gap is within one step avoids overshooting the target.
            if (Math.abs(diff) <= REMOTE_POSE_SPEED) {
                remotePoseProgress.put(uuid, targetProgress);
            } else {
                remotePoseProgress.put(uuid, current + Math.signum(diff) * REMOTE_POSE_SPEED);
            }
        }
    }

    /**
     * Must be called when a player leaves, or the entry keeps being ticked.
     */
    public static void removePlayer(UUID uuid) {
        remoteStance.remove(uuid);
        remotePoseProgress.remove(uuid);
    }
}
