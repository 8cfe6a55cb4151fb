// Stand-in for the host's RegisterMenuScreensEvent: binds each menu type to the screen the client opens for it.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterMenuScreensEvent extends Event implements IModBusEvent {
    /** Builds the screen for an opened menu. */
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }

    private final Map<MenuType<?>, ScreenConstructor<?, ?>> screens = new LinkedHashMap<>();

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> menuType,
            ScreenConstructor<M, U> constructor) {
        // A second constructor for the same menu type replaces the first here; the game's
        // MenuScreens throws on such a duplicate.
        screens.put(menuType, constructor);
    }

    public Map<MenuType<?>, ScreenConstructor<?, ?>> getScreens() {
        return screens;
    }
}
