// Stand-in for the host's IMenuTypeExtension: creates menu types whose client side gets extra open data.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IMenuTypeExtension<T> {
    /** Builds a menu from its id, the player's inventory and the open data (null when none was sent). */
    @FunctionalInterface
    interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
        T create(int windowId, Inventory inv, RegistryFriendlyByteBuf data);

        @Override
        default T create(int windowId, Inventory inv) {
            return create(windowId, inv, null);
        }
    }

    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS);
    }
}
