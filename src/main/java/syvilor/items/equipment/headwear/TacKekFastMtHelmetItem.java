/*
 * Declares an UHMWPE helmet variant of UntarHelmetItem with low armor class, high durability, high
 * ricochet chance and no turn or ergonomics penalty. It covers only the head top and nape and
 * draws with its own renderer. The slot, GeckoLib cache and tooltip come from the parent.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.TacKekFastMtHelmetRenderer;
import syvilor.items.equipment.ArmorMaterial;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class TacKekFastMtHelmetItem extends UntarHelmetItem {

    /**
     * Hides the parent's constants. The getter overrides make 48 and 1 reach callers instead of 45
     * and 3.
     */
    public static final int MAX_DURABILITY = 48;
    public static final int ARMOR_CLASS = 1;

    public TacKekFastMtHelmetItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public int getMaxDurability() {
        return MAX_DURABILITY;
    }

    @Override
    public int getArmorClass() {
        return ARMOR_CLASS;
    }

    @Override
    public ArmorMaterial getArmorMaterial() {
        return ArmorMaterial.UHMWPE;
    }

    @Override
    public float getRicochetChance() {
        return 0.8f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        // Zero replaces the parent's -2f here and its -1f in the ergonomics getter below, so this
        // helmet has no penalty from either getter.
        return 0f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return 0f;
    }

    /**
     * Immutable list shared by every call. The base tooltip shows "Armor areas: Head top, Nape".
     */
    private static final List<String> ARMOR_AREAS = List.of("Head top", "Nape");

    @Override
    public List<String> getArmorAreas() {
        return ARMOR_AREAS;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private TacKekFastMtHelmetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new TacKekFastMtHelmetRenderer();
                }
                return renderer;
            }
        });
    }

}
