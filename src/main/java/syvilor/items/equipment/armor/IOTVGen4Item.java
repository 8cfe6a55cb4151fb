/*
 * Defines the IOTV Gen 4 body-armor item as constant stats: durability 212, class 3, aramid
 * material, and penalties of -5.0 to movement, -4.0 to turn speed and -5.0 to ergonomics.
 * EquipmentBaseItem receives the BODY_ARMOR slot from the constructor, and nothing here changes
 * after construction. The client extension builds the renderer on demand and keeps it. The
 * GeckoLib overrides return the cache, add no controllers and keep the tick at 0.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.IOTVGen4Renderer;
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

// The IOTV Gen. 4 plate carrier. Class 3 aramid armor.
// It has large movement, turn speed and ergonomics penalties.
public class IOTVGen4Item extends EquipmentBaseItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public static final int MAX_DURABILITY = 212;
	public static final int ARMOR_CLASS = 3;

	public IOTVGen4Item(Item.Properties settings) {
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

	/**
	 * Penalties are negative numbers; a value of 0 would leave that stat unaffected.
	 */
	public float getMovementSpeedPenalty() {
		return -5.0f;
	}

	public float getTurnSpeedPenalty() {
		return -4.0f;
	}

	public float getErgonomicsPenalty() {
		return -5.0f;
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private IOTVGen4Renderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						if (this.renderer == null) {
							this.renderer = new IOTVGen4Renderer();
						}
						return this.renderer;
					}
				});
	}

	/**
	 * No controllers are added, so GeckoLib has no animation to play on this model.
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
