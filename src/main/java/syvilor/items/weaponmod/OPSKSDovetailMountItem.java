/*
 * Defines the OP-SKS dovetail mount as a mod that hosts one "scope" slot, and gives the client a
 * custom renderer built on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.OPSKSDovetailMountRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** OP-SKS dovetail mount with a single scope slot. */
public class OPSKSDovetailMountItem extends WeaponModItem {

    public OPSKSDovetailMountItem(Properties properties) {
        super(properties, "OP-SKS dovetail mount", "mount", 0.020f, -1f, "syvilor:op_sks");
    }

    @Override
    public List<String> getModSlots() {
        // With only one slot, installMod into "scope" replaces the current occupant, while
        // freeSlotFor treats the mount as full once that slot is taken.
        return List.of("scope");
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private OPSKSDovetailMountRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new OPSKSDovetailMountRenderer();
                return renderer;
            }
        });
    }
}
