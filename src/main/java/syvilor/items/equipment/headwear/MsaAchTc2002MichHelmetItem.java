/*
 * Declares a helmet variant of UntarHelmetItem that matches the 2001 helmet in every stat except
 * durability, which is 32 instead of 30. It uses COMBINED material, armor class 4, a two-area
 * coverage list and its own renderer. The base class supplies the slot, GeckoLib cache and
 * tooltip.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.MsaAchTc2002MichHelmetRenderer;
import syvilor.items.equipment.ArmorMaterial;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class MsaAchTc2002MichHelmetItem extends UntarHelmetItem {

    /**
     * Hides the parent's static values. The getter overrides are what make 32 and 4 reach callers
     * rather than 45 and 3.
     */
    public static final int MAX_DURABILITY = 32;
    public static final int ARMOR_CLASS = 4;

    public MsaAchTc2002MichHelmetItem(Item.Properties properties) {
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
        return ArmorMaterial.COMBINED;
    }

    @Override
    public float getRicochetChance() {
        return 0.8f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -2f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -1f;
    }

    /**
     * Immutable list shared by all calls. The inherited tooltip shows it as "Armor areas: Head
     * top, Nape".
     */
    private static final List<String> ARMOR_AREAS = List.of("Head top", "Nape");

    @Override
    public List<String> getArmorAreas() {
        return ARMOR_AREAS;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MsaAchTc2002MichHelmetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new MsaAchTc2002MichHelmetRenderer();
                }
                return renderer;
            }
        });
    }
}
