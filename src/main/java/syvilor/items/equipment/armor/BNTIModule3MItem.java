/*
 * Defines the Module-3M body-armor item as a set of constant stats: durability 80, armor class 2,
 * aramid material, a -1.0 penalty to movement and turn speed, and no ergonomics penalty. The
 * EquipmentBaseItem constructor fixes its slot to BODY_ARMOR. The client gets a renderer through
 * an IClientItemExtensions object. The GeckoLib methods return the per-instance cache and add no
 * animation controllers.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.BNTIModule3MRenderer;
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

// The Module-3M chest piece. Class 2 aramid armor with no ergonomics penalty.
public class BNTIModule3MItem extends EquipmentBaseItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public static final int MAX_DURABILITY = 80;
	public static final int ARMOR_CLASS = 2;

	public BNTIModule3MItem(Item.Properties settings) {
		super(EquipmentSlotType.BODY_ARMOR, settings);
	}

	public int getMaxDurability() {
		return MAX_DURABILITY;
	}

	public int getArmorClass() {
		return ARMOR_CLASS;
	}

	public ArmorMaterial getArmorMaterial() {
		return ArmorMaterial.ARAMID;
	}

	public float getMovementSpeedPenalty() {
		return -1.0f;
	}

	public float getTurnSpeedPenalty() {
		return -1.0f;
	}

	/**
	 * Zero means no penalty here, while the other penalties express a cost as a negative value.
	 */
	public float getErgonomicsPenalty() {
		return 0.0f;
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private BNTIModule3MRenderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						// The renderer is made on the first request rather than when the extension
						// object is created, and every later call returns that same object.
						if (this.renderer == null) {
							this.renderer = new BNTIModule3MRenderer();
						}
						return this.renderer;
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
	public double getTick(Object o) {
		return 0;
	}
}
