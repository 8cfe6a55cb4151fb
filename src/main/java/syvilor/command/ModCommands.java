/*
 * Adds every syvilor command to the server's Brigadier dispatcher when NeoForge fires
 * RegisterCommandsEvent, which @EventBusSubscriber wires to the static @SubscribeEvent method.
 * Each command class registers its own tree on the shared dispatcher.
 */
package syvilor.command;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "syvilor")
public class ModCommands {

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        RedeemCommand.register(event.getDispatcher());
        RegisterCommand.register(event.getDispatcher());
        SpawnLootCommand.register(event.getDispatcher());
        BleedTestCommand.register(event.getDispatcher());
        FractureTestCommand.register(event.getDispatcher());
        MatchCommand.register(event.getDispatcher());
        AdminPanelCommand.register(event.getDispatcher());
        LevelCommand.register(event.getDispatcher());
        ModWhitelistCommand.register(event.getDispatcher());
    }
}
