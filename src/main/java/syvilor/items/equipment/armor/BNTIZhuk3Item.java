/*
 * Defines the Zhuk-3 body-armor item, which only reports constant stats to callers: durability
 * 110, class 2, aramid material, a -1.5 movement penalty, and zero turn and ergonomics penalties.
 * The constructor binds it to the BODY_ARMOR slot. initializeClient supplies a BNTIZhuk3Renderer
 * that is built the first time it is needed. The GeoItem methods give GeckoLib the instance cache,
 * register no controllers and keep the tick fixed at 0.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.BNTIZhuk3Renderer;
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

// The Zhuk-3 armor. Class 2 aramid armor.
// It has a penalty to movement speed, but no turn speed or ergonomics penalty.
public class BNTIZhuk3Item extends EquipmentBaseItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	/**
	 * Public and static, so the number can be read without an item instance; getMaxDurability
	 * returns it unchanged.
	 */
	public static final int MAX_DURABILITY = 110;
	public static final int ARMOR_CLASS = 2;

	public BNTIZhuk3Item(Item.Properties settings) {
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
		return -1.5f;
	}

	public float getTurnSpeedPenalty() {
		return 0.0f;
	}

	public float getErgonomicsPenalty() {
		return 0.0f;
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private BNTIZhuk3Renderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						// Null only before the first call; the check keeps one renderer per
						// extension object instead of creating a new one for each render.
						if (this.renderer == null) {
							this.renderer = new BNTIZhuk3Renderer();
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
