package syvilor.util;

import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.medical.BodyPart;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;
import syvilor.skill.SkillXpRules;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Utility class for bullet damage calculation with body armor,
 * with durability-based degradation and per-material profiles.
 *
 * Each vest has a ricochet chance that is rolled before the penetration check.
 * A ricochet sets a per-thread flag that the caller reads via
 * {@link #consumeLastRicochet()}.
 */
public final class ArmorUtil {

    private ArmorUtil() {}

    // ------------------------------------------------------------------
    // Ricochet side-channel
    // ------------------------------------------------------------------

    private static final ThreadLocal<Boolean> LAST_RICOCHET = ThreadLocal.withInitial(() -> false);

    /**
     * Returns true iff the most recent armor roll on this thread deflected the bullet.
     * Reading clears the flag.
     */
    public static boolean consumeLastRicochet() {
        // The flag is cleared on read, so a second read without a new armor roll returns false.
        boolean ricochet = LAST_RICOCHET.get();
        LAST_RICOCHET.set(false);
        return ricochet;
    }

    private static float afterProtection(float throughDamage) {
        // Example: with PROTECTION_BONUS 0.2, 10 through-damage becomes 8.
        return throughDamage * (1.0f - PROTECTION_BONUS);
    }

    // --- Base armor class penetration resistance ---
    /** Base PEN resistance per armor class (at 100% durability, STEEL baseline) */
    private static final float PEN_PER_CLASS = 10.0f;

    // --- Damage formula constants ---
    /** Maximum fraction of damage an armor vest can absorb */
    private static final float MAX_REDUCTION = 0.95f;

    /** Minimum fraction of damage an armor vest absorbs when the bullet penetrates */
    private static final float MIN_REDUCTION = 0.15f;

    /** Fraction of absorbed damage converted to vest durability loss */
    private static final float DURABILITY_LOSS_FACTOR = 0.15f;

    /** PEN/pen-resistance ratio below which bullet fails to penetrate → blunt trauma */
    private static final float BLUNT_PEN_RATIO_THRESHOLD = 0.35f;

    /** Fraction of original damage dealt as blunt trauma when bullet doesn't penetrate (before protection multiplier) */
    private static final float BLUNT_DAMAGE_FRACTION = 0.20f;

    /** Fraction of through-damage removed by protection; see afterProtection */
    private static final float PROTECTION_BONUS = 0.2f;

    // ------------------------------------------------------------------
    // Material profiles
    // ------------------------------------------------------------------

    /**
     * Per-material multipliers applied on top of the armor item's own stats.
     *
     * @param durabilityModifier  multiplies armorClass * PEN_PER_CLASS * durabilityRatio (PEN resistance)
     * @param armorDamageModifier multiplies durability-loss rate (higher = wears faster)
     * @param ricochetModifier    multiplies the vest's ricochetChance (clamped to MAX_REDUCTION)
     * @param repairModifier      multiplies repair cost (< 1 = cheaper repair)
     * @param bluntModifier       multiplies blunt trauma when bullet doesn't penetrate
     */
    public record ArmorMaterialData(
            float durabilityModifier,
            float armorDamageModifier,
            float ricochetModifier,
            float repairModifier,
            float bluntModifier
    ) {}

    /** Material profile table. STEEL is the 1.0× baseline. */
    private static final Map<ArmorMaterial, ArmorMaterialData> MATERIALS =
            new EnumMap<>(ArmorMaterial.class);

    static {
        //                    durMod  dmgMod  ricochet  repair  blunt
        MATERIALS.put(ArmorMaterial.STEEL,     new ArmorMaterialData(1.0f,  1.0f,  1.0f,  1.0f,  1.0f));
        // Rows follow the ArmorMaterialData column order. Swapping two values silently changes a
        // different stat.
        MATERIALS.put(ArmorMaterial.CERAMIC,   new ArmorMaterialData(1.1f,  0.85f, 0.8f,  0.6f,  0.9f));
        MATERIALS.put(ArmorMaterial.UHMWPE,    new ArmorMaterialData(0.9f,  1.1f,  1.2f,  1.1f,  0.7f));
        MATERIALS.put(ArmorMaterial.COMBINED,  new ArmorMaterialData(1.0f,  1.0f,  0.9f,  0.9f,  1.0f));
        MATERIALS.put(ArmorMaterial.ARAMID,    new ArmorMaterialData(0.75f, 1.3f,  0.6f, 1.3f, 1.3f));
        MATERIALS.put(ArmorMaterial.TITANIUM,  new ArmorMaterialData(1.2f,  0.7f,  1.1f, 0.8f, 0.6f));
        MATERIALS.put(ArmorMaterial.ALUMINIUM, new ArmorMaterialData(1.05f, 0.95f, 0.9f, 0.9f, 0.8f));
    }

    /**
     * Returns the material profile for the given material.
     * Unknown materials fall back to STEEL baseline.
     */
    public static ArmorMaterialData getMaterialData(ArmorMaterial materialId) {
        // A material with no table entry gets the STEEL values, never null.
        return MATERIALS.getOrDefault(materialId, MATERIALS.get(ArmorMaterial.STEEL));
    }

    /**
     * Returns true for materials considered heavy armor (affected by heavy vest skill effects).
     */
    public static boolean isHeavyMaterial(ArmorMaterial materialId) {
        // The heavy and light sets do not overlap. Only the heavy set gets the heavy-vest skill
        // effects.
        return materialId == ArmorMaterial.STEEL
                || materialId == ArmorMaterial.CERAMIC
                || materialId == ArmorMaterial.COMBINED
                || materialId == ArmorMaterial.TITANIUM;
    }

    /**
     * Returns true for materials considered light armor.
     */
    public static boolean isLightMaterial(ArmorMaterial materialId) {
        return materialId == ArmorMaterial.ARAMID
                || materialId == ArmorMaterial.ALUMINIUM
                || materialId == ArmorMaterial.UHMWPE;
    }

    /**
     * Check if a body part is covered by body armor vest.
     */
    public static boolean isArmorCoveredPart(BodyPart part) {
        return part == BodyPart.THORAX || part == BodyPart.STOMACH || part == BodyPart.HEAD;
    }

    // ------------------------------------------------------------------
    // Front-sector head hits (no armor reduction)
    // ------------------------------------------------------------------

    /** Half-angle (degrees) of the "front sector" of the head. */
    private static final double FACE_HALF_ANGLE_DEG = 50.0;

    /** Damage multiplier for head hits that land on the face. */
    public static final float FACE_HIT_DAMAGE_MULTIPLIER = 0.5f;

    /**
     * True when the shot came from the face sector of the head — anywhere
     * within ±{@value #FACE_HALF_ANGLE_DEG}° of the victim's horizontal look
     * direction. These hits skip the armor reduction.
     *
     * <p>Purely horizontal (look flattened to the XZ plane). Returns false when the
     * shooter position is unknown or either flattened direction is degenerate.
     */
    public static boolean isFaceHit(LivingEntity victim, @Nullable Vec3 shooterPos) {
        // If the shooter is unknown, the hit does not count as a face hit, so armor still applies.
        if (shooterPos == null) return false;
        Vec3 look = victim.getViewVector(1.0f);
        Vec3 lookFlat = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves no horizontal direction, and the hit does not count
        // as a face hit.
        if (lookFlat.lengthSqr() < 1.0e-6) return false;
        lookFlat = lookFlat.normalize();

        Vec3 toShooter = shooterPos.subtract(victim.getEyePosition());
        Vec3 toShooterFlat = new Vec3(toShooter.x, 0.0, toShooter.z);
        // A shooter directly above or below the eyes has no horizontal offset and is handled the
        // same way.
        if (toShooterFlat.lengthSqr() < 1.0e-6) return false;
        toShooterFlat = toShooterFlat.normalize();

        // The clamp keeps acos from getting a rounding value just outside [-1, 1], which would
        // give NaN.
        double dot = Mth.clamp(lookFlat.dot(toShooterFlat), -1.0, 1.0);
        double angleDeg = Math.toDegrees(Math.acos(dot));
        // Example: a shooter 40° off the look direction is a face hit; one at 60° is not.
        return angleDeg <= FACE_HALF_ANGLE_DEG;
    }

    /**
     * Overload without ammo modifiers. Delegates to the 6-param overload.
     */
    public static float applyArmorReduction(
            BodyPart hitPart,
            float bulletDamage,
            float bulletPenetrationLevel,
            @Nullable EquipmentSlotData armorSlot,
            boolean isHeadFrontHit
    ) {
        // An ammo degradation modifier of 0 leaves the durability loss factor unchanged.
        return applyArmorReduction(hitPart, bulletDamage, bulletPenetrationLevel, armorSlot, isHeadFrontHit, 0.0f);
    }

    /**
     * Overload that also accepts an ammunition armor degradation modifier.
     * Delegates with no ammo ricochet bonus and no RandomSource (ricochet skipped).
     */
    public static float applyArmorReduction(
            BodyPart hitPart,
            float bulletDamage,
            float bulletPenetrationLevel,
            @Nullable EquipmentSlotData armorSlot,
            boolean isHeadFrontHit,
            float ammoDegradationModifier
    ) {
        // A null random skips both the elite-vest negation and the ricochet roll.
        return applyArmorReduction(hitPart, bulletDamage, bulletPenetrationLevel,
                                   armorSlot, isHeadFrontHit,
                                   ammoDegradationModifier, 0.0f, null);
    }

    /**
     * Overload with ricochet roll but without a wearer (no skill effects).
     *
     * <p>When a bullet deflects, the vest loses durability based on the blunt
     * damage and the returned through-damage is the blunt trauma. The
     * {@link #LAST_RICOCHET} flag is set; callers read it via
     * {@link #consumeLastRicochet()}.
     *
     * <p>Pass {@code random == null} to skip the ricochet roll entirely.
     *
     * @param ammoRicochetBonus ammunition property added (as percentage points)
     *                          to the vest's material-adjusted ricochetChance
     * @param random  source for the ricochet roll, or {@code null} to skip
     */
    public static float applyArmorReduction(
            BodyPart hitPart,
            float bulletDamage,
            float bulletPenetrationLevel,
            @Nullable EquipmentSlotData armorSlot,
            boolean isHeadFrontHit,
            float ammoDegradationModifier,
            float ammoRicochetBonus,
            @Nullable RandomSource random
    ) {
        return applyArmorReduction(hitPart, bulletDamage, bulletPenetrationLevel,
                armorSlot, isHeadFrontHit, ammoDegradationModifier,
                ammoRicochetBonus, random, null);
    }

    /**
     * Material- and skill-aware full calculation. The wearer reference is used
     * to evaluate heavy-armor skill effects.
     */
    public static float applyArmorReduction(
            BodyPart hitPart,
            float bulletDamage,
            float bulletPenetrationLevel,
            @Nullable EquipmentSlotData armorSlot,
            boolean isHeadFrontHit,
            float ammoDegradationModifier,
            float ammoRicochetBonus,
            @Nullable RandomSource random,
            @Nullable ServerPlayer wearer
    ) {
        // The flag is cleared first, so every early return below leaves it false.
        LAST_RICOCHET.set(false);

        if (!isArmorCoveredPart(hitPart)) {
            return bulletDamage;
        }

        // Only head hits use the face override; thorax and stomach hits ignore isHeadFrontHit.
        if (hitPart == BodyPart.HEAD && isHeadFrontHit) {
            return bulletDamage;
        }

        if (armorSlot == null || armorSlot.isEmpty()) {
            return bulletDamage;
        }

        ItemStack vestStack = armorSlot.getItem().getItem().getStack();
        if (!(vestStack.getItem() instanceof EquipmentBaseItem vest)) {
            return bulletDamage;
        }

        int armorClass = vest.getArmorClass();
        if (armorClass <= 0) {
            return bulletDamage;
        }

        int currentDurability = vest.getCurrentDurability(vestStack);
        // A vest at zero durability gives no protection and takes no further wear.
        if (currentDurability <= 0) {
            return bulletDamage;
        }

        ArmorMaterialData mat = getMaterialData(vest.getArmorMaterial());
        // ammoDegradationModifier is a percentage. Example: 20 on ARAMID gives 0.15 × 1.2 × 1.3 =
        // 0.234.
        float effectiveDurabilityFactor =
                DURABILITY_LOSS_FACTOR * (1.0f + ammoDegradationModifier / 100.0f) * mat.armorDamageModifier();

        // Skill: heavy vest blunt reduction
        boolean isHeavy = isHeavyMaterial(vest.getArmorMaterial());
        float heavyBluntMult = isHeavy ? SkillEffects.heavyVestBluntDamageMultiplier(wearer) : 1.0f;

        // Elite heavy vests — 5% chance to fully negate the hit on heavy armor.
        if (isHeavy && SkillEffects.hasEliteHeavyVests(wearer)
                && random != null && random.nextFloat() < 0.05f) {
            // This is reported as a ricochet. The vest loses no durability and the hit deals no
            // damage.
            LAST_RICOCHET.set(true);
            return 0.0f;
        }

        // ---- Ricochet check (before penetration) ----
        if (random != null) {
            // The ammo bonus is in percentage points. Example: 0.10 on UHMWPE plus a bonus of 5
            // gives 0.12 + 0.05 = 0.17. The cap at MAX_REDUCTION keeps a ricochet from ever being
            // certain.
            float ricochetChance = Mth.clamp(
                    vest.getRicochetChance() * mat.ricochetModifier()
                            + (ammoRicochetBonus / 100.0f),
                    0.0f,
                    MAX_REDUCTION
            );
            if (ricochetChance > 0.0f && random.nextFloat() < ricochetChance) {
                float ricochetBlunt = bulletDamage * BLUNT_DAMAGE_FRACTION
                        * mat.bluntModifier() * heavyBluntMult;
                // Every deflected hit costs at least 1 durability, even when rounding gives 0.
                int loss = Math.max(1, Math.round(ricochetBlunt * effectiveDurabilityFactor));
                vest.setCurrentDurability(vestStack, currentDurability - loss);
                trainVests(wearer, isHeavy, loss);
                LAST_RICOCHET.set(true);
                // Example: 50 damage on STEEL with no skill effect gives 50 × 0.2 = 10 blunt,
                // which is 8 after protection.
                return afterProtection(ricochetBlunt);
            }
        }

        // Class, material, and degradation-scaled penetration resistance
        int maxDurability = vest.getMaxDurability();
        // A max durability of 0 is treated as full strength instead of dividing by zero.
        float durabilityRatio = maxDurability > 0
                ? Mth.clamp((float) currentDurability / maxDurability, 0.0f, 1.0f)
                : 1.0f;
        // Example: a class 4 CERAMIC vest at half durability gives 4 × 10 × 1.1 × 0.5 = 22.
        float scaledPenResistance = armorClass * PEN_PER_CLASS
                * mat.durabilityModifier()
                * durabilityRatio;

        // The divisor is positive here: armorClass, the durability ratio and every table modifier
        // are above zero.
        float ratio = bulletPenetrationLevel / scaledPenResistance;

        // Example: penetration 7 against 22 gives a ratio of 0.318. That is below 0.35, so the hit
        // deals blunt damage only.
        if (ratio < BLUNT_PEN_RATIO_THRESHOLD) {
            float bluntDamage = bulletDamage * BLUNT_DAMAGE_FRACTION * mat.bluntModifier() * heavyBluntMult;
            int loss = Math.max(1, Math.round(bluntDamage * effectiveDurabilityFactor));
            vest.setCurrentDurability(vestStack, currentDurability - loss);
            trainVests(wearer, isHeavy, loss);
            return afterProtection(bluntDamage);
        }

        // Ratios between 0.35 and 0.5 make penFactor negative, and the clamp keeps the reduction
        // at 0.95. Example: a ratio of 1.5 gives penFactor 0.5 and a reduction of 0.45.
        float penFactor = (ratio - 0.5f) * 0.5f;
        float reduction = Mth.clamp(MAX_REDUCTION - penFactor, MIN_REDUCTION, MAX_REDUCTION);

        // A weaker-penetrating bullet is absorbed more, so it also wears the vest more.
        float absorbed = bulletDamage * reduction;
        int loss = Math.max(1, Math.round(absorbed * effectiveDurabilityFactor));
        vest.setCurrentDurability(vestStack, currentDurability - loss);
        trainVests(wearer, isHeavy, loss);

        // Example: 50 damage with a 0.45 reduction gives 22.5 absorbed and 27.5 through, which is
        // 22 after protection.
        return afterProtection(bulletDamage - absorbed);
    }

    /** A worn vest's lost durability trains its material's vest skill, as repairing it does. */
    private static void trainVests(@Nullable ServerPlayer wearer, boolean isHeavy, int loss) {
        if (wearer != null) SkillManager.award(wearer, isHeavy ? Skill.HEAVY_VESTS : Skill.LIGHT_VESTS,
                loss * SkillXpRules.VESTS_PER_DURABILITY_LOST);
    }

    /**
     * Overload without head-sector override, for call sites that cannot
     * detect a front-sector hit.
     */
    public static float applyArmorReduction(
            BodyPart hitPart,
            float bulletDamage,
            float bulletPenetrationLevel,
            @Nullable EquipmentSlotData armorSlot
    ) {
        // Every head hit on this path goes through the vest checks.
        return applyArmorReduction(hitPart, bulletDamage, bulletPenetrationLevel, armorSlot, false, 0.0f);
    }
}
