/*
 * Armored tactical rig drawn in 3D through GeckoLib, with its grid sectors taken from
 * UleyArmoredRigLayout. It overrides the equipment stats with fixed values: durability 110, armor
 * class 4, ceramic material, three negative penalties and six covered areas. Because the armor
 * class is above zero, RigItem.getBlockedSlots reports the body armor slot as blocked for this
 * rig. The renderer is created on first request and reused.
 */
package syvilor.items.equipment.rigs;

import syvilor.client.renderer.rigs.UleyArmoredRigRenderer;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.rigs.layout.UleyArmoredRigLayout;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// Uley Armored Rig: rig con blindaje cerámico y renderizado custom
public class UleyArmoredRigItem extends RigItem implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Durabilidad máxima
    public static final int MAX_DURABILITY = 110;

    // Clase de blindaje
    public static final int ARMOR_CLASS = 4;

    public UleyArmoredRigItem(Item.Properties properties) {
        super(UleyArmoredRigLayout.LAYOUT, properties);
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
        return ArmorMaterial.CERAMIC;
    }

    @Override
    public float getMovementSpeedPenalty() {
        // Penalties are stored as negative numbers: -7 for movement speed, -1 for turn speed and
        // -6 for ergonomics.
        return -7.0f;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -1.0f;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -6.0f;
    }

    @Override
    public List<String> getArmorAreas() {
        // Fixed, immutable list of six area names, so callers cannot change it.
        return List.of("Stomach", "Thorax", "Back", "Neck", "Throat", "Groin");
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private UleyArmoredRigRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // Created lazily on the first request and reused afterwards.
                    renderer = new UleyArmoredRigRenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return 0;
    }
}
