/*
 * Declares the mod's container menu types under the syvilor namespace. Each menu is created lazily
 * by the deferred register once register(eventBus) attaches it. Later code gets the MenuType
 * through the returned supplier or holder.
 */
package syvilor.inventory;

import syvilor.gui.JacketMenu;
import syvilor.gui.lootcontainer.LootContainerMenu;
import syvilor.inventory.trade.TradeMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    /**
     * Entries exist as syvilor:<name> only after register(eventBus) has attached this to the
     * mod bus. Calling get() on a supplier before registration fails.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "syvilor");

    /**
     * The IMenuTypeExtension factory receives a client-side network buffer. Here buf is ignored,
     * so opening this menu needs no extra data.
     */
    public static final Supplier<MenuType<StashMenu>> STASH_MENU = MENUS.register("stash_menu",
            () -> IMenuTypeExtension.create((containerId, playerInv, buf) -> new StashMenu(containerId, playerInv)));

    /**
     * Builds the same StashMenu class as STASH_MENU, under its own registry name.
     */
    public static final Supplier<MenuType<StashMenu>> PLAYER_INV_MENU = MENUS.register("player_inv_menu",
            () -> IMenuTypeExtension.create((containerId, playerInv, buf) -> new StashMenu(containerId, playerInv)));

    public static final Supplier<MenuType<TradeMenu>> TRADE_MENU = MENUS.register("trade_menu",
            () -> IMenuTypeExtension.create((containerId, playerInv, buf) -> new TradeMenu(containerId, playerInv)));

    /**
     * The vanilla MenuType constructor takes a factory without a buffer. The DeferredHolder type
     * also exposes the registry key, unlike the plain Supplier fields above.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<JacketMenu>> JACKET = MENUS.register("jacket",
            () -> new MenuType<>(JacketMenu::create, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<LootContainerMenu>> LOOT_CONTAINER_MENU = MENUS.register("loot_container_menu",
            () -> new MenuType<>(LootContainerMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Must be called with the mod event bus during mod setup, before any supplier here is used.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
