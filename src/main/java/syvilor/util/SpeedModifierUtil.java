package syvilor.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Centralized helper for managing movement speed modifiers.
 *
 * Each modifier type has a unique ResourceLocation ID and uses
 * ADD_MULTIPLIED_TOTAL operation for stacking.
 */
public class SpeedModifierUtil {

    // Modifier IDs
    public static final ResourceLocation LEG_BLACK =
        ResourceLocation.fromNamespaceAndPath("syvilor", "leg_black_speed");
    /**
     * Keep each ID distinct. set() replaces by ID, so a shared ID would let one penalty overwrite
     * another.
     */
    public static final ResourceLocation LEG_FRACTURE =
        ResourceLocation.fromNamespaceAndPath("syvilor", "leg_fracture_speed");
    public static final ResourceLocation STAMINA_LOW =
        ResourceLocation.fromNamespaceAndPath("syvilor", "stamina_low_speed");
    public static final ResourceLocation ENERGY_LOW =
        ResourceLocation.fromNamespaceAndPath("syvilor", "energy_low_speed");
    public static final ResourceLocation HYDRATION_LOW =
        ResourceLocation.fromNamespaceAndPath("syvilor", "hydration_low_speed");
    public static final ResourceLocation EATING =
        ResourceLocation.fromNamespaceAndPath("syvilor", "eating_speed");
    public static final ResourceLocation ARMOR_PENALTY =
        ResourceLocation.fromNamespaceAndPath("syvilor", "armor_penalty_speed");
    public static final ResourceLocation BACKPACK_PENALTY =
        ResourceLocation.fromNamespaceAndPath("syvilor", "backpack_penalty_speed");
    /**
     * The path differs from the constant name; the path string is what identifies the modifier.
     */
    public static final ResourceLocation WEIGHT_PENALTY =
        ResourceLocation.fromNamespaceAndPath("syvilor", "carry_weight_speed");
    public static final ResourceLocation STRENGTH_BONUS =
        ResourceLocation.fromNamespaceAndPath("syvilor", "strength_speed_bonus");
    public static final ResourceLocation COVERT_MOVEMENT_BONUS =
        ResourceLocation.fromNamespaceAndPath("syvilor", "covert_movement_speed_bonus");

    /**
     * Leg state penalty: symmetric model — both legs equal impact.
     *   both good → 0, either bad → -0.45, both bad → -0.6.
     */
    public static double legPenalty(boolean leftBad, boolean rightBad) {
        // Only the number of bad legs matters, not which leg is bad.
        int bad = (leftBad ? 1 : 0) + (rightBad ? 1 : 0);
        // The penalties do not add up: two bad legs give -0.6, not -0.9.
        return bad == 2 ? -0.6 : bad == 1 ? -0.45 : 0.0;
    }

    /**
     * Set a movement speed modifier on the entity.
     * Removes any existing modifier with the same ID before adding.
     *
     * @param entity the living entity
     * @param modifierId unique identifier for this modifier
     * @param penalty penalty value (negative = slower, e.g., -0.5 = 50% slower)
     */
    public static void set(LivingEntity entity, ResourceLocation modifierId, double penalty) {
        AttributeInstance attr = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        // An entity without a movement speed attribute is left unchanged.
        if (attr == null) return;

        // Removing first makes repeated calls replace the modifier instead of stacking it; adding
        // an ID that is already present would fail.
        attr.removeModifier(modifierId);

        // A penalty of 0 just clears the effect: the old modifier is removed and nothing is added.
        if (penalty != 0.0) {
            // ADD_MULTIPLIED_TOTAL scales the final speed by (1 + penalty). Separate modifiers
            // multiply: -0.45 and -0.5 together leave 0.55 × 0.5 = 27.5%.
            attr.addTransientModifier(new AttributeModifier(
                modifierId,
                penalty,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    /**
     * Remove a movement speed modifier by ID.
     *
     * @param entity the living entity
     * @param modifierId unique identifier for this modifier
     */
    public static void remove(LivingEntity entity, ResourceLocation modifierId) {
        AttributeInstance attr = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (attr != null) {
            attr.removeModifier(modifierId);
        }
    }
}
