/*
 * Keeps a single player count for raids as a whole and wipes a raid level once that count reaches
 * zero. The wipe removes ground loot, scavs, corpses and dropped items, then resets ground-loot
 * state for the dimension. The count is not kept per dimension, so a leave in one raid level
 * affects whether another gets reset.
 */
package syvilor.raid;

import syvilor.entity.CorpseEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.entity.ScavEntity;
import syvilor.loot.GroundLootManager;

import net.minecraft.server.level.ServerLevel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RaidDimensionManager {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * One counter for all raid levels together, kept at 0 or above.
     */
    private static int playerCount = 0;

    public static void playerEnteredRaid() {
        playerCount++;
    }

    public static void playerLeftRaid(ServerLevel raidLevel) {
        // The decrement is clamped at 0. The reset then runs whenever the count is 0 afterwards. A
        // count of 1 goes to 0 and resets, and a leave at 0 also resets.
        if (playerCount > 0) playerCount--;

        if (playerCount <= 0 && raidLevel != null) {
            resetDimension(raidLevel);
        }
    }

    public static void resetPlayerCount() {
        playerCount = 0;
    }

    public static void resetDimension(ServerLevel raidLevel) {
        String dimKey = raidLevel.dimension().location().toString();

        // Entities are copied into a list first, so removals do not change the level's collection
        // while it is being iterated.
        java.util.List<net.minecraft.world.entity.Entity> snapshot = new java.util.ArrayList<>();
        for (net.minecraft.world.entity.Entity e : raidLevel.getAllEntities()) snapshot.add(e);
        for (net.minecraft.world.entity.Entity entity : snapshot) {
            if (entity instanceof GroundLootEntity
                    || entity instanceof ScavEntity
                    || entity instanceof CorpseEntity) {
                entity.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            } else if (entity instanceof net.minecraft.world.entity.item.ItemEntity
                    && !(entity instanceof GroundLootEntity)) {
                entity.remove(net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
            }
        }

        // Receives the dimension id as a string, such as "syvilor:customs_1".
        GroundLootManager.resetForDimension(dimKey);

        LOGGER.info("[RaidDimension] Reset {} — cleared entities, reset loot.", dimKey);
    }
}
