/*
 * Smooths lean values for the local player and for remote players, keyed by UUID. Each tick, a
 * tick method saves the previous smoothed value and moves the current one toward the target
 * state's float. Render code then interpolates between the two with the partial tick. The caller
 * must tick the data once per client tick for smoothing to advance. Remote entries are created by
 * setRemote and dropped by removePlayer; the three maps always share the same keys.
 */
package syvilor.client;

import syvilor.lean.LeanState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.util.Mth;

public final class LeanClientData {

    /**
     * With a target of 1 starting from 0, successive ticks give 0.15, 0.2775, and so on,
     * approaching the target without ever landing on it exactly.
     */
    public static final float LEAN_SPEED = 0.15f; // fraction of remaining distance closed per tick

    public static LeanState leanState = LeanState.NONE;
    public static float leanSmooth = 0f;
    public static float prevLeanSmooth = 0f;

    private static final Map<UUID, LeanState> remoteLeanState = new HashMap<>();
    private static final Map<UUID, Float> remoteLeanSmooth = new HashMap<>();
    private static final Map<UUID, Float> remotePrevLeanSmooth = new HashMap<>();

    public static void tickLocal() {
        // The previous value must be saved before updating; getRenderSmooth interpolates from it.
        prevLeanSmooth = leanSmooth;
        leanSmooth = Mth.lerp(LEAN_SPEED, leanSmooth, leanState.toFloat());
    }

    public static void tickAllRemote() {
        // Only players with a received state are advanced. Writing to the other two maps inside
        // this loop is fine because only remoteLeanState is being iterated.
        for (UUID uuid : remoteLeanState.keySet()) {
            float target = remoteLeanState.get(uuid).toFloat();
            float current = remoteLeanSmooth.getOrDefault(uuid, 0f);
            remotePrevLeanSmooth.put(uuid, current);
            remoteLeanSmooth.put(uuid, Mth.lerp(LEAN_SPEED, current, target));
        }
    }

    public static void setRemote(UUID uuid, LeanState state) {
        remoteLeanState.put(uuid, state);
        // A new remote player starts from an upright 0 and eases toward the state, rather than
        // snapping to it.
        remoteLeanSmooth.putIfAbsent(uuid, 0f);
        remotePrevLeanSmooth.putIfAbsent(uuid, 0f);
    }

    //Returns the smoothed lean value for a remote player.
    public static float getRemoteSmooth(UUID uuid) {
        return remoteLeanSmooth.getOrDefault(uuid, 0f);
    }

    //Interpolates between ticks so the lean renders smoothly between game ticks.
    public static float getRenderSmooth(float partialTick) {
        // With prev 0.15, current 0.2775 and a partial tick of 0.5, this returns 0.21375.
        return Mth.lerp(partialTick, prevLeanSmooth, leanSmooth);
    }

    //partialTick used here for remote players.
    public static float getRemoteRenderSmooth(UUID uuid, float partialTick) {
        float prev = remotePrevLeanSmooth.getOrDefault(uuid, 0f);
        float cur = remoteLeanSmooth.getOrDefault(uuid, 0f);
        return Mth.lerp(partialTick, prev, cur);
    }

    /**
     * Must be called when a player leaves, or that player's entries stay in all three maps.
     */
    public static void removePlayer(UUID uuid) {
        remoteLeanState.remove(uuid);
        remoteLeanSmooth.remove(uuid);
        remotePrevLeanSmooth.remove(uuid);
    }

    private LeanClientData() {}
}
