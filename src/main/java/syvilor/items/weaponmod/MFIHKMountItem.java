/*
 * Defines the MFI HK scope mount, a mod that itself hosts one "scope" slot, and gives the client a
 * renderer that is created once and then reused.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MFIHKMountRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** MFI HK low-profile scope mount for the MP5 with a single scope slot. */
public class MFIHKMountItem extends WeaponModItem {

    public MFIHKMountItem(Properties properties) {
        super(properties, "MFI HK universal low profile scope mount",
                "mount", 0.071f, -1.0f, "syvilor:mp5");
    }

    @Override
    public List<String> getModSlots() {
        // With a single entry, freeSlotFor can offer only "scope". ModInstallTarget reaches this
        // slot by descending from the weapon into this mount when the weapon has no free matching
        // slot.
        return List.of("scope");
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MFIHKMountRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new MFIHKMountRenderer();
                return renderer;
            }
        });
    }
}
