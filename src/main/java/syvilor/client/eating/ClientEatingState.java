/*
 * Holds the local player's eating progress in static fields, plus a per-UUID table of other
 * players' eating flag and label. Each update overload overwrites every local field at once, and
 * the shorter overloads reset source to "" and the positions to -1. isEatingFor and getLabelFor
 * choose between the two stores by comparing the given player's UUID with the client's own player.
 * isActiveItem lets an inventory view check whether one slot is the item being consumed.
 */
package syvilor.client.eating;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class ClientEatingState {

    private static int ticksRemaining = 0;
    private static int totalTicks = 0;
    private static String label = "";
    private static String source = "";
    private static int gridX = -1;
    private static int gridY = -1;
    private static int pocketSlot = -1;

    /**
     * Remote entries stay until removePlayer is called; setRemote with eating false keeps the
     * entry and its label.
     */
    private static final Map<UUID, Boolean> remoteEating = new HashMap<>();
    private static final Map<UUID, String> remoteLabel = new HashMap<>();

    public static void setRemote(UUID uuid, boolean eating, String lbl) {
        remoteEating.put(uuid, eating);
        remoteLabel.put(uuid, lbl);
    }

    public static boolean isEatingFor(Player player) {
        Minecraft mc = Minecraft.getInstance();
        // With no local player, every non-null player counts as remote; a null player falls
        // through to local state.
        if (player != null && (mc.player == null || !player.getUUID().equals(mc.player.getUUID())))
            return remoteEating.getOrDefault(player.getUUID(), false);
        return isEating();
    }

    public static String getLabelFor(Player player) {
        Minecraft mc = Minecraft.getInstance();
        if (player != null && (mc.player == null || !player.getUUID().equals(mc.player.getUUID())))
            return remoteLabel.getOrDefault(player.getUUID(), "");
        return getLabel();
    }

    public static void removePlayer(UUID uuid) {
        remoteEating.remove(uuid);
        remoteLabel.remove(uuid);
    }

    public static void update(int remaining, int total, String lbl, String src, int gx, int gy, int ps) {
        ticksRemaining = remaining;
        totalTicks = total;
        label = lbl;
        source = src;
        gridX = gx;
        gridY = gy;
        pocketSlot = ps;
    }

    public static void update(int remaining, int total, String lbl) {
        update(remaining, total, lbl, "", -1, -1, -1);
    }

    public static void update(int remaining, int total) {
        update(remaining, total, "", "", -1, -1, -1);
    }

    public static boolean isEating() {
        // Both counts must be positive, so a total of 0 means idle even when ticks remain.
        return ticksRemaining > 0 && totalTicks > 0;
    }

    /** Whether the item at the given source and position is the one currently being consumed. */
    public static boolean isActiveItem(String src, int gx, int gy, int ps) {
        if (!isEating()) return false;
        // Sources are compared first, so equal coordinates in a different container never match.
        if (!source.equals(src)) return false;
        // Pocket/corpse pocket sources match by slot index, others by grid position.
        if ("POCKET".equals(source) || "CORPSE_POCKET".equals(source))
            return pocketSlot == ps;
        return gridX == gx && gridY == gy;
    }

    public static float getProgress() {
        // Guards the division; for example, 15 of 60 ticks remaining gives 1 - 0.25 = 0.75
        // progress.
        if (totalTicks == 0) return 0f;
        return 1f - (float) ticksRemaining / totalTicks;
    }

    public static int getTicksRemaining() { return ticksRemaining; }
    public static String getLabel() { return label; }
    public static String getSource() { return source; }
    public static int getGridX() { return gridX; }
    public static int getGridY() { return gridY; }
    public static int getPocketSlot() { return pocketSlot; }
}
