/*
 * Defines a plate-carrier body-armor item with armor class 6 and a -1.0 penalty to each of
 * movement speed, turn speed and ergonomics. The constructor fixes the slot to BODY_ARMOR, and
 * every getter returns a constant. On the client, a HexgridPlateCarrierRenderer is created on
 * first request and then reused. The GeckoLib hooks supply the cache, register nothing and report
 * a tick of 0.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.HexgridPlateCarrierRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// A vest designed to carry plates. Class 6.
public class HexgridPlateCarrierItem extends EquipmentBaseItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/**
	 * Exposed statically and returned unchanged by getArmorClass.
	 */
	public static final int ARMOR_CLASS = 6;

	public HexgridPlateCarrierItem(Item.Properties settings) {
		super(EquipmentSlotType.BODY_ARMOR, settings);
	}

	public int getArmorClass() {
		return ARMOR_CLASS;
	}

	public float getMovementSpeedPenalty() {
		return -1.0f;
	}

	public float getTurnSpeedPenalty() {
		return -1.0f;
	}

	public float getErgonomicsPenalty() {
		return -1.0f;
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private HexgridPlateCarrierRenderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						if (this.renderer == null) {
							this.renderer = new HexgridPlateCarrierRenderer();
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

	/**
	 * A constant tick means GeckoLib sees no time passing for this item.
	 */
	@Override
	public double getTick(Object o) {
		return 0;
	}
}
