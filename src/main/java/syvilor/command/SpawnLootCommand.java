/*
 * Registers an operator command that generates ground loot for a map in the caller's current level
 * and spawns it. A map argument is used as given. Without one, the map comes from
 * RaidInstanceManager for the level's dimension, or else from the dimension path. Both branches
 * first refuse to run in a raid dimension. They then pass the state from
 * RaidLootGenerator.generateForRaid to GroundLootManager.spawnLoot and report the spawned ground
 * count.
 */
package syvilor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import syvilor.event.RaidGameplayEvents;
import syvilor.loot.GroundLootManager;
import syvilor.loot.RaidLootGenerator;
import syvilor.loot.RaidLootState;
import syvilor.raid.RaidInstanceManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class SpawnLootCommand {
    
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only sources with permission level 2 or higher can run it; Brigadier reads the returned
        // 1 as success and 0 as failure.
        dispatcher.register(Commands.literal("spawnloot")
            .requires(source -> source.hasPermission(2))
            .then(Commands.argument("map", StringArgumentType.word())
                .executes(context -> {
                    String mapName = StringArgumentType.getString(context, "map");
                    ServerLevel level = context.getSource().getLevel();
                    
                    // The check runs before any generation, so in a raid dimension nothing is
                    // spawned and the command returns 0.
                    if (RaidGameplayEvents.isRaidDimension(level)) {
                        context.getSource().sendFailure(
                            Component.literal("§cCannot spawn loot during active raid!")
                        );
                        return 0;
                    }
                    
                    RaidLootState state = RaidLootGenerator.generateForRaid(level, mapName);
                    // The spawn uses the same state whose ground count the success message
                    // reports.
                    GroundLootManager.spawnLoot(level, state);
                    
                    context.getSource().sendSuccess(
                        () -> Component.literal("§a[GroundLoot] §fSpawned " 
                            + state.getTotalGroundCount() + " ground loot items for map §e" 
                            + mapName + " §fin dimension §b" + level.dimension().location()),
                        true
                    );
                    
                    return 1;
                })
            )
            .executes(context -> {
                ServerLevel level = context.getSource().getLevel();
                    
                if (RaidGameplayEvents.isRaidDimension(level)) {
                    context.getSource().sendFailure(
                        Component.literal("§cCannot spawn loot during active raid!")
                    );
                    return 0;
                }
                
                // Fall back to the dimension path without its numeric instance suffix
                String detectedMap = RaidInstanceManager.getMapForInstance(level.dimension());
                if (detectedMap == null) {
                    // Example: a path of factory_12 becomes factory, and map_1_2 becomes map_1. A
                    // path of factory_v2 is unchanged because the suffix must be an underscore
                    // followed only by digits.
                    detectedMap = level.dimension().location().getPath().replaceAll("_[0-9]+$", "");
                }
                
                // This copy is final because the message supplier lambda can only capture
                // effectively final variables, and detectedMap is reassigned above.
                final String mapName = detectedMap;
                
                RaidLootState state = RaidLootGenerator.generateForRaid(level, mapName);
                GroundLootManager.spawnLoot(level, state);
                
                // Unlike the branch with a map argument, this message leaves out the dimension id.
                context.getSource().sendSuccess(
                    () -> Component.literal("§a[GroundLoot] §fSpawned " 
                        + state.getTotalGroundCount() + " ground loot items for map §e" 
                        + mapName),
                    true
                );
                
                return 1;
            })
        );
    }
}
