/*
 * Defines the Kochetov mount for the Mosin as a mod that also hosts a single slot named "mount",
 * and creates its client renderer on first request.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MosinKochetovMountRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Kochetov mount for the Mosin rifle with a single mount slot. */
public class MosinKochetovMountItem extends WeaponModItem {

    public MosinKochetovMountItem(Properties properties) {
        super(properties, "Mosin Rifle Kochetov mount", "mount", 0.020f, -1f,
                "syvilor:mosin");
    }

    @Override
    public List<String> getModSlots() {
        // PUScopeRingMountItem passes "mount" as its second argument, which is the same string as
        // this slot's name. baseSlot leaves "mount" unchanged because it has no underscore.
        return List.of("mount");
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MosinKochetovMountRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new MosinKochetovMountRenderer();
                return renderer;
            }
        });
    }
}
