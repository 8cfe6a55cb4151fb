/*
 * Defines the Zenit B-11 handguard mod for the AKS-74U, which is also a host with three slots of
 * its own, and gives the client a custom renderer that is built on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AKS74UB11HandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Zenit B-11 handguard for the AKS-74U with a foregrip slot and two tactical slots. */
public class AKS74UB11HandguardItem extends WeaponModItem {

    public AKS74UB11HandguardItem(Properties properties) {
        super(properties, "AKS-74U Zenit B-11 handguard", "handguard", 0.150f, 12f, "syvilor:aks_74u");
    }

    @Override
    public List<String> getModSlots() {
        // Order decides placement: freeSlotFor walks this list first to last, and baseSlot maps
        // "tactical_2" to "tactical", so a first accepted tactical mod lands in "tactical" and a
        // second one in "tactical_2".
        return List.of("foregrip", "tactical", "tactical_2");
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AKS74UB11HandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new AKS74UB11HandguardRenderer();
                return renderer;
            }
        });
    }
}
