/*
 * Holds the fixed ballistic stats of one ammunition type and turns them into item tooltip lines.
 * Many constructor overloads let a caller give only some of the stats; each fills the rest with 0
 * for modifiers or false for flags and passes the call on through this(...), until the last
 * constructor stores every value. Other code reads the stats through the getters, and
 * appendHoverText formats them for display, leaving out modifiers that are zero.
 */
package syvilor.items.ammo;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class AmmoItem extends Item {
    public static final double SUBSONIC_RANGE_MULT = 0.5;

    private final String displayName;
    private final String caliber;
    private final float weight;
    private final float damage;
    private final float penetration;
    private final float recoil;
    private final float accuracyModifier;
    /**
     * Bleed, heavy-bleed, armor-damage, ricochet, recoil and accuracy modifiers are shown as
     * signed whole numbers, so they are kept on a percent-like scale, unlike fragmentChance.
     */
    private final float bleedChanceModifier;
    private final float heavyBleedChanceModifier;
    private final float armorDamageModifier;
    /**
     * Only counts above 1 get a tooltip line; a value of 1 shows nothing.
     */
    private final int projectileCount;
    private final float ricochetModifier;
    /**
     * Kept as a fraction: the tooltip multiplies it by 100, so 0.35 is shown as 35%.
     */
    private final float fragmentChance;
    private final float fragmentDamageMultiplier;
    private final boolean tracer;
    private final boolean subsonic;

    /**
     * Shortest form: every modifier is 0 and there is one projectile. This call goes to the
     * armor-damage overload, which leads through the chain to the full constructor.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration) {
        this(properties, displayName, caliber, weight, damage, penetration,
             0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1);
    }

    /**
     * The only difference from the shortest form is the projectile count; every modifier is still
     * 0.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             0.0f, 0.0f, 0.0f, 0.0f, 0.0f, projectileCount);
    }

    /**
     * Java picks between this and the overload above by argument count, so a caller that gives
     * recoil must also give the projectile count.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, 0.0f, 0.0f, 0.0f, 0.0f, projectileCount);
    }

    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, 0.0f, 0.0f, 0.0f, projectileCount);
    }

    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, 0.0f, 0.0f, projectileCount);
    }

    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, 0.0f, projectileCount);
    }

    /**
     * Hub for the modifier-only overloads above: ricochet, fragment chance and fragment damage
     * multiplier are set to 0 here, then tracer and subsonic become false further down the chain.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier,
                    int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
             0.0f, 0.0f, 0.0f, projectileCount);
    }

    /**
     * Tracer variant without fragment stats: those three are 0, and subsonic becomes false in the
     * overload that takes a tracer.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier,
                    int projectileCount, boolean tracer) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
             0.0f, 0.0f, 0.0f, projectileCount, tracer);
    }

    /**
     * Gives both flags but no fragment stats; the three fragment values are passed as 0 straight
     * to the full constructor.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier,
                    int projectileCount, boolean tracer, boolean subsonic) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
             0.0f, 0.0f, 0.0f, projectileCount, tracer, subsonic);
    }

    /**
     * Fragment stats without flags: tracer is set to false here, and subsonic to false one step
     * further on.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier,
                    float ricochetModifier, float fragmentChance, float fragmentDamageMultiplier,
                    int projectileCount) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
             ricochetModifier, fragmentChance, fragmentDamageMultiplier, projectileCount, false);
    }

    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier,
                    float ricochetModifier, float fragmentChance, float fragmentDamageMultiplier,
                    int projectileCount, boolean tracer) {
        this(properties, displayName, caliber, weight, damage, penetration,
             recoil, accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier,
             ricochetModifier, fragmentChance, fragmentDamageMultiplier, projectileCount, tracer, false);
    }

    /**
     * Every other overload ends here. Values are stored exactly as given, with no range checks or
     * clamping, so a projectile count of zero or below is kept as it is.
     */
    public AmmoItem(Properties properties, String displayName, String caliber, float weight,
                    float damage, float penetration, float recoil, float accuracyModifier,
                    float bleedChanceModifier, float heavyBleedChanceModifier, float armorDamageModifier,
                    float ricochetModifier, float fragmentChance, float fragmentDamageMultiplier,
                    int projectileCount, boolean tracer, boolean subsonic) {
        super(properties);
        this.displayName = displayName;
        this.caliber = caliber;
        this.weight = weight;
        this.damage = damage;
        this.penetration = penetration;
        this.recoil = recoil;
        this.accuracyModifier = accuracyModifier;
        this.bleedChanceModifier = bleedChanceModifier;
        this.heavyBleedChanceModifier = heavyBleedChanceModifier;
        this.armorDamageModifier = armorDamageModifier;
        this.ricochetModifier = ricochetModifier;
        this.fragmentChance = fragmentChance;
        this.fragmentDamageMultiplier = fragmentDamageMultiplier;
        this.projectileCount = projectileCount;
        this.tracer = tracer;
        this.subsonic = subsonic;
    }

    /**
     * Read-only accessors; all fields are final, so the values stay as they were at construction.
     */
    public float getDamage() { return damage; }
    public float getPenetration() { return penetration; }
    public float getRecoil() { return recoil; }
    public float getAccuracyModifier() { return accuracyModifier; }
    public float getBleedChanceModifier() { return bleedChanceModifier; }
    public float getHeavyBleedChanceModifier() { return heavyBleedChanceModifier; }
    public float getArmorDamageModifier() { return armorDamageModifier; }
    public float getRicochetModifier() { return ricochetModifier; }
    public float getFragmentChance() { return fragmentChance; }
    public float getFragmentDamageMultiplier() { return fragmentDamageMultiplier; }
    public String getCaliber() { return caliber; }
    public float getWeight() { return weight; }
    public int getProjectileCount() { return projectileCount; }
    public boolean isTracer() { return tracer; }
    public boolean isSubsonic() { return subsonic; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                 List<Component> tooltip, TooltipFlag flag) {
        // Caliber, damage and penetration are always shown; damage prints as a float, so 50f
        // appears as 50.0.
        tooltip.add(Component.literal("Caliber: " + caliber));
        tooltip.add(Component.literal("Damage: " + damage));
        // The (int) cast cuts toward zero, so a penetration of 32.9 is shown as 32.
        tooltip.add(Component.literal("Penetration power: " + (int) penetration));
        // Each optional line is shown only for a value other than zero. A plus sign is added by
        // hand for positive values, while negative ones already carry a minus from the cast: -12.7
        // shows as "Recoil: -12". A value between 0 and 1, such as 0.4, passes the check but
        // prints as +0.
        if (recoil != 0.0f) tooltip.add(Component.literal("Recoil: " + (recoil > 0 ? "+" : "") + (int) recoil));
        if (accuracyModifier != 0.0f) tooltip.add(Component.literal("Accuracy %: " + (accuracyModifier > 0 ? "+" : "") + (int) accuracyModifier));
        if (bleedChanceModifier != 0.0f) tooltip.add(Component.literal("Light bleed chance %: " + (bleedChanceModifier > 0 ? "+" : "") + (int) bleedChanceModifier));
        if (heavyBleedChanceModifier != 0.0f) tooltip.add(Component.literal("Heavy bleed chance %: " + (heavyBleedChanceModifier > 0 ? "+" : "") + (int) heavyBleedChanceModifier));
        if (armorDamageModifier != 0.0f) tooltip.add(Component.literal("Armor damage %: " + (armorDamageModifier > 0 ? "+" : "") + (int) armorDamageModifier));
        if (ricochetModifier != 0.0f) tooltip.add(Component.literal("Ricochet %: " + (ricochetModifier > 0 ? "+" : "") + (int) ricochetModifier));
        // Math.round on the float gives an int, so a fragmentChance of 0.35 becomes 35 and prints
        // as "35%".
        if (fragmentChance != 0.0f) tooltip.add(Component.literal("Fragment chance: " + Math.round(fragmentChance * 100) + "%"));
        if (projectileCount > 1) tooltip.add(Component.literal("Projectiles: " + projectileCount));
        // The flag lines come after the numeric ones, and weight is always the last line added.
        if (tracer) tooltip.add(Component.literal("Special: Tracer (red)"));
        if (subsonic) tooltip.add(Component.literal("Special: Subsonic"));
        // Weight is printed as a float in kilograms, so 0.012f appears as "0.012 kg".
        tooltip.add(Component.literal("Weight: " + weight + " kg"));
    }
}
