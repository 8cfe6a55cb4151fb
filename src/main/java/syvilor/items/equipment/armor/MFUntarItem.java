/*
 * Defines the Untar body-armor item with constant stats: durability 100, class 3, aluminium
 * material, and penalties of -9.0 to movement, -3.0 to turn speed and -4.0 to ergonomics. The
 * constructor registers it for the BODY_ARMOR slot through EquipmentBaseItem. Client rendering
 * goes through an IClientItemExtensions object that creates a single MFUntarRenderer on first
 * request. The GeckoLib methods expose the per-instance cache without adding controllers.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.MFUntarRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// The Untar armor. Aluminium, class 3.
// Heavy movement speed penalty.
public class MFUntarItem extends EquipmentBaseItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public static final int MAX_DURABILITY = 100;
	public static final int ARMOR_CLASS = 3;

	public MFUntarItem(Item.Properties settings) {
		super(EquipmentSlotType.BODY_ARMOR, settings);
	}

	public int getMaxDurability() {
		return MAX_DURABILITY;
	}

	public int getArmorClass() {
		return ARMOR_CLASS;
	}

	/**
	 * Returns the shared enum constant, so callers can compare it with == against other
	 * ArmorMaterial values.
	 */
	public ArmorMaterial getArmorMaterial() {
		return ArmorMaterial.ALUMINIUM;
	}

	public float getMovementSpeedPenalty() {
		return -9.0f;
	}

	public float getTurnSpeedPenalty() {
		return -3.0f;
	}

	public float getErgonomicsPenalty() {
		return -4.0f;
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private MFUntarRenderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						if (this.renderer == null) {
							this.renderer = new MFUntarRenderer();
						}
						return this.renderer;
					}
				});
	}

	/**
	 * The body is empty and no controller is registered, so GeckoLib has no animation to run for
	 * this item.
	 */
	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return cache;
	}

	@Override
	public double getTick(Object o) {
		return 0;
	}
}
