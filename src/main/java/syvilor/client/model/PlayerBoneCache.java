/*
 * Keeps a per-player record of body bone rotations and positions, keyed by UUID. A renderer fills
 * the snapshot it gets from getOrCreate after drawing, and readers fetch it with get, which gives
 * null for a player never drawn. The map is a plain static HashMap with no synchronization.
 */
package syvilor.client.model;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Bone state of each player's GeckoLib body, captured by PlayerGeckoBodyLayer straight after a
 * render. Rotations are in radians and positions in blocks (bone units divided by 16), so
 * CameraMixin can move the first-person camera onto the head bone.
 */
public class PlayerBoneCache {

    /**
     * Entries stay until remove is called; nothing here evicts players who have left.
     */
    private static final Map<UUID, Snapshot> SNAPSHOTS = new HashMap<>();

    /**
     * Returns the snapshot for this player, creating an all-zero one on first use.
     */
    public static Snapshot getOrCreate(UUID uuid) {
        // Returns the live object, not a copy, so field writes on it are what later get calls see.
        return SNAPSHOTS.computeIfAbsent(uuid, u -> new Snapshot());
    }

    /**
     * Null until the player's body has been rendered once, or after remove.
     */
    public static Snapshot get(UUID uuid) {
        return SNAPSHOTS.get(uuid);
    }

    public static void remove(UUID uuid) {
        SNAPSHOTS.remove(uuid);
    }

    /**
     * Last captured values. A bone missing from the model leaves its fields as they were.
     */
    public static class Snapshot {
        public float bodyXRot, bodyYRot, bodyZRot;
        public float leftArmXRot, leftArmYRot, leftArmZRot;
        public float rightArmXRot, rightArmYRot, rightArmZRot;
        public float leftLegXRot, leftLegYRot, leftLegZRot;
        public float rightLegXRot, rightLegYRot, rightLegZRot;
        public float waistXRot, waistYRot, waistZRot;
        public float waistPosX, waistPosY, waistPosZ;
        public float headPosX, headPosY, headPosZ;
    }
}
