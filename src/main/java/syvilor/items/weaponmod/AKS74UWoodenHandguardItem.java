/*
 * Defines the wooden AKS-74U handguard mod and gives the client a custom item renderer.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AKS74UWoodenHandguardRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Wooden handguard for the AKS-74U. */
public class AKS74UWoodenHandguardItem extends WeaponModItem {

    public AKS74UWoodenHandguardItem(Properties properties) {
        super(properties, "AKS-74U wooden handguard", "handguard", 0.116f, 10f, "syvilor:aks_74u");
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AKS74UWoodenHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first getCustomRenderer call, and the same instance
                // is returned on every later call through this extension object.
                if (renderer == null) renderer = new AKS74UWoodenHandguardRenderer();
                return renderer;
            }
        });
    }
}
