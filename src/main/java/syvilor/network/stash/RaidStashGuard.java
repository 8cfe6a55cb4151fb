/*
 * Decides whether stash access is refused: the base check tests for a raid dimension, and each
 * overload also requires its zone or drag source to be the stash.
 */
package syvilor.network.stash;

import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.drag.DragSource;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side stash guard for raid sessions: stash access is blocked while
 * the player is in a raid dimension.
 */
public final class RaidStashGuard {

    private RaidStashGuard() {}

    public static boolean blocks(ServerPlayer player) {
        return RaidGameplayEvents.isRaidDimension(player.level());
    }

    public static boolean blocks(ServerPlayer player, DragSource source) {
        return source == DragSource.STASH && blocks(player);
    }

    public static boolean blocks(ServerPlayer player, String zone) {
        return "STASH".equals(zone) && blocks(player);
    }

    /**
     * True only if the raid check passes and some zone equals STASH exactly, case-sensitive; an
     * empty zone list gives false.
     */
    public static boolean blocksAny(ServerPlayer player, String... zones) {
        if (!blocks(player)) {
            return false;
        }
        for (String zone : zones) {
            if ("STASH".equals(zone)) {
                return true;
            }
        }
        return false;
    }
}
