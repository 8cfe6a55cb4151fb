/*
 * Defines the PACA body-armor item as constant stats: durability 100, class 2, aramid material, a
 * -1.0 penalty to movement and ergonomics, and no turn penalty. It also reports the four body
 * areas it covers as a list of names. The constructor sets the BODY_ARMOR slot. The client
 * receives a renderer built on first use, and the GeckoLib hooks return the cache with no
 * controllers and a tick of 0.
 */
package syvilor.items.equipment.armor;

import syvilor.client.renderer.armor.PACARenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

// The PACA body armor. Class 2 aramid armor covering the stomach, thorax, back and sides.
public class PACAItem extends EquipmentBaseItem implements GeoItem {
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public static final int MAX_DURABILITY = 100;
	public static final int ARMOR_CLASS = 2;

	public PACAItem(Item.Properties settings) {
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

	@Override
	public float getTurnSpeedPenalty() {
		return 0.0f;
	}

	public float getErgonomicsPenalty() {
		return -1.0f;
	}

	/**
	 * List.of gives an unmodifiable list in this fixed order; trying to add or remove areas throws
	 * UnsupportedOperationException.
	 */
	@Override
	public List<String> getArmorAreas() {
		return List.of("Stomach", "Thorax", "Back", "Sides");
	}

	public void initializeClient(Consumer<IClientItemExtensions> consumer) {
		consumer.accept(
				new IClientItemExtensions() {
					private PACARenderer renderer;

					@Override
					public BlockEntityWithoutLevelRenderer getCustomRenderer() {
						// Creating the renderer inside the getter keeps its construction out of
						// item setup and delays it until a render first asks for it.
						if (this.renderer == null) {
							this.renderer = new PACARenderer();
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
