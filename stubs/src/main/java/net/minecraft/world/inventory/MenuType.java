// Stand-in for the host's MenuType: only the members the mod calls, written from those callers.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 =
            new MenuType<>((id, inv) -> new ChestMenu(MenuType.GENERIC_9x1, id, inv, new SimpleContainer(9), 1), FeatureFlags.VANILLA_SET);
    public static final MenuType<ChestMenu> GENERIC_9x3 =
            new MenuType<>((id, inv) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3), FeatureFlags.VANILLA_SET);

    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet flags;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) {
        this.constructor = constructor;
        this.flags = flags;
    }

    public T create(int containerId, Inventory inventory) { return constructor.create(containerId, inventory); }

    public FeatureFlagSet requiredFeatures() { return flags; }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
