/*
 * Declares a lighter variant of UntarHelmetItem with its own durability, armor class, ricochet
 * chance, penalties and renderer. Its coverage list drops the parent's Ears entry. The inherited
 * tooltip picks up that list through getArmorAreas, and the slot and GeckoLib cache come from the
 * parent constructor.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.LshzLightweightHelmetRenderer;
import syvilor.items.equipment.ArmorMaterial;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class LshzLightweightHelmetItem extends UntarHelmetItem {

    /**
     * These hide the parent's static constants. The getter overrides below are what make
     * durability 36 take effect instead of the parent's 45.
     */
    public static final int MAX_DURABILITY = 36;
    public static final int ARMOR_CLASS = 3;

    public LshzLightweightHelmetItem(Item.Properties properties) {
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
        return ArmorMaterial.ARAMID;
    }

    @Override
    public float getRicochetChance() {
        return 0.45f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -1f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -1f;
    }

    /**
     * Immutable and shared by every call, so no caller can alter it. The inherited tooltip joins
     * it as "Armor areas: Head top, Nape".
     */
    private static final List<String> ARMOR_AREAS = List.of("Head top", "Nape");

    @Override
    public List<String> getArmorAreas() {
        return ARMOR_AREAS;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private LshzLightweightHelmetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new LshzLightweightHelmetRenderer();
                }
                return renderer;
            }
        });
    }

}
