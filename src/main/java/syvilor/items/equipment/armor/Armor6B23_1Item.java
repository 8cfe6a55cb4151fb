/*
 * Defines a body-armor item whose stats are fixed numbers returned by getters: durability 156,
 * armor class 2, aramid material, and negative penalties for movement, turning and ergonomics. The
 * constructor passes the BODY_ARMOR slot to EquipmentBaseItem, and the stat getters take no input
 * and read no state. On the client, initializeClient hands over an extension object that builds
 * the GeckoLib renderer on first use and then reuses it. The GeckoLib hooks register no
 * controllers and report a fixed tick, so the model is drawn without animation.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.Armor6B23_1Renderer;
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

// The 6B23-1 armor. Class 2 aramid armor.
public class Armor6B23_1Item extends EquipmentBaseItem implements GeoItem {
	/**
	 * Built while the instance is being constructed, after the superclass constructor has run, so
	 * each item instance gets its own cache.
	 */
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public static final int MAX_DURABILITY = 156;

	public static final int ARMOR_CLASS = 2;

	public Armor6B23_1Item(Item.Properties settings) {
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

	public float getErgonomicsPenalty() {
		return -2.5f;
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private Armor6B23_1Renderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						if (this.renderer == null) {
							this.renderer = new Armor6B23_1Renderer();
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
