/*
 * Defines the PU scope ring mount as a mod that hosts one "scope" slot and builds its client
 * renderer on first request.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.PUScopeRingMountRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** PU scope ring mount for the Mosin Kochetov mount: a single scope slot. */
public class PUScopeRingMountItem extends WeaponModItem {

    public PUScopeRingMountItem(Properties properties) {
        // The "mount" argument equals the only slot name that MosinKochetovMountItem exposes, and
        // the "scope" slot below equals the string PUScopeItem passes as its second argument.
        super(properties, "PU 3.5x ring scope mount", "mount", 0.020f, -1f,
                "syvilor:mosin_kochetov_mount");
    }

    @Override
    public List<String> getModSlots() {
        return List.of("scope");
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private PUScopeRingMountRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new PUScopeRingMountRenderer();
                // The renderer is built once per extension object and reused on later calls.
                return renderer;
            }
        });
    }
}
