/*
 * Defines the base helmet: a headwear item drawn through GeckoLib with no animation, plus armor
 * stats exposed through overridable getters. Several helmets extend it and override those getters.
 * Code here that calls a getter, such as the tooltip, therefore reports the subclass's values,
 * while the static constants are read only by this class's own getters. The constructor always
 * passes HEADWEAR, so subclasses that call it cannot pick another slot.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.UntarHelmetRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UntarHelmetItem extends EquipmentBaseItem implements GeoItem {

    /**
     * Created per item instance right after the EquipmentBaseItem constructor returns.
     * getAnimatableInstanceCache hands back this same object every time.
     */
    private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);

    public UntarHelmetItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    /**
     * Static, so subclasses that declare fields with the same names only hide these. The getters
     * below are what callers actually read.
     */
    public static final int MAX_DURABILITY = 45;
    public static final int ARMOR_CLASS = 3;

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
        return 0.25f;
    }

    @Override
    public float getMovementSpeedPenalty() {
        // Zero means no movement penalty. None of the subclasses shown override this getter, so
        // each of them keeps the zero.
        return 0f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -2f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -1f;
    }

    private static final List<String> ARMOR_AREAS = List.of("Head top", "Nape", "Ears");

    @Override
    public List<String> getArmorAreas() {
        return ARMOR_AREAS;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private UntarHelmetRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new UntarHelmetRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return animationCache;
    }

    @Override
    public double getTick(Object object) {
        // A constant zero tick keeps animation time standing still for this item and its
        // subclasses.
        return 0;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Calls getArmorAreas rather than the field, so a subclass's list is shown; for a two-area
        // helmet this prints "Armor areas: Head top, Nape". These lines follow whatever the super
        // call added.
        tooltip.add(Component.literal("Armor areas: " + String.join(", ", getArmorAreas())));
        tooltip.add(Component.literal("Blocks Eyewear: No"));
        tooltip.add(Component.literal("Blocks Face cover: No"));
    }
}
