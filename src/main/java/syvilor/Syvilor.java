/*
 * Sets the mod up at load time. The constructor gives each deferred register to the mod event bus
 * and registers two server config specs. It also queues later work: the crafting recipes and item
 * tables are built on common setup, and the raid instance manager gets the running server each
 * time one starts. Nothing here runs per tick; the class only wires other classes to the loader.
 */
package syvilor;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.ModBlockEntities;
import syvilor.component.ModDataComponents;
import syvilor.config.MatchConfig;
import syvilor.config.ModWhitelistConfig;
import syvilor.entity.ModEntities;
import syvilor.hideout.CraftingRecipes;
import syvilor.inventory.ModMenus;
import syvilor.items.ItemTables;
import syvilor.items.ModItems;
import syvilor.network.ModNetworking;
import syvilor.particle.ModParticles;
import syvilor.raid.RaidInstanceManager;
import syvilor.sounds.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;

/**
 * The mod's entry point. Attaches every register and mod-bus listener to the mod event bus; the
 * classes marked with EventBusSubscriber are attached by the loader.
 */
@Mod("syvilor")
public class Syvilor {

    public Syvilor(IEventBus modEventBus, ModContainer container) {
        // Components are bound before items, since some item constructors read their component.
        ModDataComponents.register(modEventBus);
        ModItems.register(modEventBus);
        ModSounds.register(modEventBus);
        ModAttachments.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModEntities.register(modEventBus);
        ModMenus.register(modEventBus);
        ModParticles.register(modEventBus);
        // The class itself is passed, not an instance, so only its static listener methods are
        // attached to the mod bus.
        modEventBus.register(ModNetworking.class);

        container.registerConfig(ModConfig.Type.SERVER, MatchConfig.SPEC);
        // A second server config needs its own file name, because the first one uses the loader's
        // default name for server configs.
        container.registerConfig(ModConfig.Type.SERVER, ModWhitelistConfig.SPEC, "syvilor-whitelist.toml");

        // The recipes read item holders, which are bound only once registration is over.
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> CraftingRecipes.initRecipes());
        modEventBus.addListener(FMLCommonSetupEvent.class, event -> ItemTables.registerAll());
        // ServerStartingEvent fires on the game bus, not the mod bus, so this listener goes on
        // NeoForge.EVENT_BUS.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, Syvilor::onServerStarting);
    }

    private static void onServerStarting(ServerStartingEvent event) {
        // Runs on every server start, so in single player each world that is opened calls init
        // again with the new server.
        RaidInstanceManager.init(event.getServer());
    }
}
