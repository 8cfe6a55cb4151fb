package syvilor.items.firearm;

import syvilor.component.ModDataComponents;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.medical.BodyPart;
import syvilor.skill.SkillEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

public abstract class FirearmItem extends EquipmentBaseItem implements ModHost {

    public static final int DEFAULT_MAX_DURABILITY = 100;
    public static final float DEFAULT_WEAPON_DURABILITY = 1.0F;

    // Body part damage multipliers
    public static final float HEAD_DAMAGE_MULTIPLIER = 0.7F;

    protected FirearmItem(EquipmentSlotType slotType, Item.Properties properties) {
        super(slotType, properties);
    }

    protected FirearmItem(Item.Properties properties, EquipmentSlotType slot, EquipmentSlotType... alternativeSlots) {
        super(properties, slot, alternativeSlots);
    }

    @Override
    public Component getName(ItemStack stack) {
        String preset = WeaponPresets.nameOf(stack);
        // An empty preset name means no preset, so the normal item name is used.
        if (preset.isEmpty()) return super.getName(stack);
        // Preset weapons show the preset's name instead of the item name.
        return Component.literal(preset);
    }

    @Override
    public int getMaxDurability() {
        return DEFAULT_MAX_DURABILITY;
    }

    /**
     * Applies one shot's worth of wear without heat and returns the remaining
     * weapon durability rounded to an int.
     */
    public int damageDurability(ItemStack stack) {
        // Durability runs from 0.0 to 1.0, so the rounded result is 1 until it drops below 0.5,
        // then 0.
        return Math.round(damageWeaponDurability(stack, 0));
    }

    /** Current weapon condition (1.0 = new). Drives the jam chance; distinct from
     *  {@link #getMaxDurability()}. */
    public float getWeaponDurability(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.WEAPON_DURABILITY.get(), DEFAULT_WEAPON_DURABILITY);
    }

    public boolean isJammed(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.WEAPON_JAMMED.get(), false);
    }

    /** The lower the condition, the higher the jam chance, with an extra penalty
     *  below 20% condition. High heat slightly increases jamming probability. */
    public boolean tryJam(ItemStack stack, int barrelHeat, RandomSource random) {
        // An already jammed weapon stays jammed without a roll, and any protection flag is left
        // unused.
        if (isJammed(stack)) return true;
        float wear = getWeaponDurability(stack);
        // Worked example: at wear 0.1 and heat 100, the extra penalty is 0.05, the base is 0.001 +
        // 0.0072, and heat adds 0.003, giving about 0.061. A new, cold weapon rolls 0.001.
        float wearPenalty = wear < 0.2F ? (0.2F - wear) / 0.2F * 0.10F : 0.0F;
        float heatPenalty = Math.min(100, barrelHeat) * 0.00003F; // up to +0.3% at full heat
        float baseChance = 0.001F + (1.0F - wear) * 0.008F + wearPenalty + heatPenalty;
        // Repeat-malfunction protection halves the jam chance once and is consumed by this roll.
        if (stack.getOrDefault(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false)) {
            baseChance *= 0.5F;
            stack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false);
        }
        if (random.nextFloat() < baseChance) {
            stack.set(ModDataComponents.WEAPON_JAMMED.get(), true);
            return true;
        }
        return false;
    }

    public void jam(ItemStack stack) {
        // A forced jam also consumes any pending protection.
        if (stack.getOrDefault(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false)) {
            stack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false);
        }
        stack.set(ModDataComponents.WEAPON_JAMMED.get(), true);
    }

    public void clearJam(ItemStack stack) {
        stack.set(ModDataComponents.WEAPON_JAMMED.get(), false);
    }

    /** Arms a one-shot flag that halves the jam chance on the next roll
     *  and gets consumed in {@link #tryJam}. */
    public void protectAgainstRepeatMalfunction(ItemStack stack) {
        stack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), true);
    }

    public float damageWeaponDurability(ItemStack stack, int barrelHeat) {
        return damageWeaponDurability(stack, barrelHeat, null);
    }

    /**
     * Reduces weapon durability by one shot's wear and returns the new value.
     * Very slow degradation (~1000 shots from new to 0%).
     * Hot weapons wear out slightly faster.
     * <p>
     * When {@code shooter} is provided, the wear is scaled by
     * {@link SkillEffects#weaponWearMultiplier}.
     */
    public float damageWeaponDurability(ItemStack stack, int barrelHeat, @Nullable ServerPlayer shooter) {
        // Heat scales wear from 1.0x at 0 to 1.5x at 100 or more. At heat 50 a shot costs 0.00125
        // instead of 0.001.
        float heatPenalty = 1.0F + 0.5F * Math.min(100, Math.max(0, barrelHeat)) / 100.0F;
        float wearPer = 0.001F * heatPenalty;
        if (shooter != null) {
            wearPer *= SkillEffects.weaponWearMultiplier(shooter);
        }
        // Clamped at 0, so repeated shots never push the stored durability negative.
        float newWear = Math.max(0.0F, getWeaponDurability(stack) - wearPer);
        stack.set(ModDataComponents.WEAPON_DURABILITY.get(), newWear);
        return newWear;
    }

    // Abstract methods that child classes must implement

    public abstract int getMaxMagazine();

    public abstract float getBaseDamage();

    public abstract SoundEvent getFireSound();

    /** Range at which the shot can be heard. Default 600. */
    public double getAudibleRange() { return 600.0; }

    /** Indoor variant of the fire sound. Default null (no dedicated sound). */
    @Nullable
    public SoundEvent getFireSoundIndoor() { return null; }
    @Nullable
    public SoundEvent getFireSoundClose() { return null; }
    @Nullable
    public SoundEvent getFireSoundMid() { return null; }
    @Nullable
    public SoundEvent getFireSoundFar() { return null; }
    /** Extra-far tail of the fire sound. Optional. */
    @Nullable
    public SoundEvent getFireSoundDistant() { return null; }

    public abstract SoundEvent getReloadSound();

    public abstract int getCooldownTicks();

    /** Cooldown after a specific shot. The default uses {@link #getCooldownTicks()}
     *  for every shot. */
    public int getCooldownTicksForShot(int shotInSalvo) {
        // Subclasses can vary the cooldown per shot in a salvo; the shot index is ignored here.
        return getCooldownTicks();
    }

    /** Magazine load timing in game ticks. */
    public int getReloadTicks(ItemStack stack) {
        return 62;
    }

    /** Magazine unload timing in game ticks. */
    public int getUnloadTicks(ItemStack stack) {
        return 20;
    }

    /** Modes the player can cycle through for this firearm. Default = single only. */
    public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE);
    }

    /** Currently selected mode for a stack; the stored index is clamped into getFiringModes(). */
    public FiringMode getSelectedFiringMode(ItemStack stack) {
        List<FiringMode> modes = getFiringModes();
        int idx = stack.getOrDefault(ModDataComponents.FIRE_MODE_INDEX.get(), 0);
        // The clamp keeps a stored index valid if the mode list is shorter than when it was saved.
        return modes.get(Mth.clamp(idx, 0, modes.size() - 1));
    }

    /** Cycle to the next mode (wraps around). No-op if only one mode is available. */
    public void cycleFiringMode(ItemStack stack) {
        List<FiringMode> modes = getFiringModes();
        if (modes.size() <= 1) return;
        int idx = stack.getOrDefault(ModDataComponents.FIRE_MODE_INDEX.get(), 0);
        // Wraps to the first mode. With three modes, index 2 goes to 0.
        stack.set(ModDataComponents.FIRE_MODE_INDEX.get(), (idx + 1) % modes.size());
    }

    /** Number of rounds per burst in {@link FiringMode#BURST}.
     *  Default 3; weapons can override. */
    public int getBurstSize() { return 3; }

    /** True for pump-action firearms. Default false. */
    public boolean isPumpAction() { return false; }

    /** True when the weapon's required parts are installed.
     *  Base implementation always returns true; weapons with assemblable parts override this. */
    public boolean hasRequiredParts(ItemStack stack) { return true; }

    /**
     * Coarse weapon classification. Default {@link WeaponClass#PISTOL}.
     */
    public WeaponClass getWeaponClass() { return WeaponClass.PISTOL; }

    /**
     * Delay (ticks) before the fired cartridge case is ejected. Default 0.
     */
    public int getShellEjectDelayTicks() { return 0; }

    /** Casing type used for ejected shells. Overridden per caliber by weapon subclasses.
     *  Default: {@link ShellCasingEntity.CasingType#PISTOL_9X19}. */
    public ShellCasingEntity.CasingType getCasingType() {
        return ShellCasingEntity.CasingType.PISTOL_9X19;
    }

    /** Delay in ticks before the casing is ejected when the chambered round is
     *  removed manually. Default 0. */
    public int getUnchamberEjectDelayTicks() { return 0; }

    // ── Magazine system ──

    /**
     * Returns the magazine item this firearm accepts. Weapons override this so
     * magazines are weapon-specific.
     *  Default {@code null} = no magazine system.
     */
    @Nullable
    public Item getMagazineItem() { return null; }

    /** Returns true if the given magazine stack is compatible with this weapon. */
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        Item item = getMagazineItem();
        return item != null && magazineStack.is(item);
    }

    /** True when this weapon has no magazine item and is loaded round by round. */
    public boolean usesInternalMagazine() { return getMagazineItem() == null; }

    /** True if this weapon's internal magazine will accept the given loose round.
     *  Caliber-checked. */
    public boolean acceptsLooseRound(ItemStack ammoStack) {
        // Weapons with a magazine item never accept loose rounds, and non-AmmoItem stacks are
        // rejected.
        if (!usesInternalMagazine()) return false;
        if (!(ammoStack.getItem() instanceof AmmoItem ammo)) return false;
        return caliberMatches(getCaliber(), ammo.getCaliber());
    }

    // ── Weapon mods ──

    /** Default: muzzle, sight, tactical, magazine (if the weapon has a magazine item), ammo. */
    @Override
    public List<String> getModSlots() {
        // A "magazine" slot exists only for weapons that have a magazine item.
        return getMagazineItem() != null
                ? List.of("muzzle", "sight", "tactical", "magazine", "ammo")
                : List.of("muzzle", "sight", "tactical", "ammo");
    }

    /** Slot -> default-mod mapping, filled in by {@link #installDefaultMods}.
     *  Default = empty (no mandatory parts). */
    public Map<String, Item> getDefaultMods() {
        return Map.of();
    }

    /** Fill in any default-mod slot that the stack hasn't filled yet, using the
     *  default instance of the mapped item. */
    public void installDefaultMods(ItemStack stack) {
        for (Map.Entry<String, Item> e : getDefaultMods().entrySet()) {
            // Slots that already hold a mod are never overwritten.
            if (!getInstalledModStack(stack, e.getKey()).isEmpty()) continue;
            installMod(stack, e.getKey(), e.getValue().getDefaultInstance());
        }
    }

    public abstract String getCaliber();

    /** Base ergonomics of the weapon class. */
    public float getErgonomics() { return 50.0F; }

    /** Effective ergonomics for a specific stack: base (per-class) + modifiers from installed mods */
    public float getErgonomics(ItemStack stack) {
        return getErgonomics() + WeaponModItem.modifiersOf(stack);
    }

    public float getVerticalRecoil() { return 0.0F; }

    public float getHorizontalRecoil() { return 0.0F; }

    /** Per-shot accuracy dispersion in MOA (minute of angle). 0 = no spread. */
    public float getAccuracyMOA() { return 0.0F; }

    /** Pellets per shell for shotgun-style weapons. 1 = single projectile (default). */
    public int getPelletCount() { return 1; }

    /** Angular spread across pellets in degrees, for shotgun weapons. 0 = no spread (default). */
    public float getPelletSpreadDegrees() { return 0.0F; }

    /** Effective engagement distance for the weapon in meters. */
    public float getEffectiveDistance() { return 100.0F; }

    /** Muzzle velocity in m/s. */
    public float getMuzzleVelocity() { return 200.0F; }

    // ── ADS audio ──
    // Optional sounds for entering and leaving ADS. Null = no sound.
    @Nullable public SoundEvent getAdsInSound() { return null; }
    @Nullable public SoundEvent getAdsOutSound() { return null; }

    public int getMagazineAmmo(ItemStack stack) {
        // The per-round list is authoritative; the plain count is used only when no list is
        // stored.
        List<String> rounds = stack.get(ModDataComponents.MAGAZINE_ROUNDS.get());
        if (rounds != null) return rounds.size();
        return stack.getOrDefault(ModDataComponents.MAGAZINE_AMMO.get(), 0);
    }

    public void setMagazineAmmo(ItemStack stack, int amount) {
        int clamped = Math.max(0, Math.min(getMaxMagazine(), amount));
        stack.set(ModDataComponents.MAGAZINE_AMMO.get(), clamped);
        // A round list is seeded only when none exists yet, using the 9x19 key for every round.
        if (stack.get(ModDataComponents.MAGAZINE_ROUNDS.get()) == null) {
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < clamped; i++) {
                rounds.add("syvilor:9x19_pst_gzh");
            }
            stack.set(ModDataComponents.MAGAZINE_ROUNDS.get(), rounds);
        }
    }

    /** Magazine rounds as a list of ammo item registry keys. Empty if not initialized. */
    public List<String> getMagazineRounds(ItemStack stack) {
        List<String> r = stack.get(ModDataComponents.MAGAZINE_ROUNDS.get());
        return r != null ? r : List.of();
    }

    /** Overwrite the magazine rounds list and sync the magazine count. */
    public void setMagazineRounds(ItemStack stack, List<String> rounds) {
        // Copied so later changes to the caller's list do not reach the stack; the count is kept
        // equal to the list size.
        stack.set(ModDataComponents.MAGAZINE_ROUNDS.get(), new ArrayList<>(rounds));
        stack.set(ModDataComponents.MAGAZINE_AMMO.get(), rounds.size());
    }

    // ── Chamber ──

    /** Registry key of the chambered ammo item, or null if chamber is empty. */
    @Nullable
    public String getChamberedRound(ItemStack stack) {
        String r = stack.get(ModDataComponents.CHAMBERED_ROUND.get());
        // A stored empty string is treated the same as an empty chamber.
        return r != null && !r.isEmpty() ? r : null;
    }

    public void setChamberedRound(ItemStack stack, String roundKey) {
        stack.set(ModDataComponents.CHAMBERED_ROUND.get(), roundKey);
    }

    /** False only when the chambered round is a known ammo item of a non-matching caliber. */
    public boolean acceptsChamberedRound(ItemStack stack) {
        String roundId = getChamberedRound(stack);
        if (roundId == null) return true;
        ResourceLocation id = ResourceLocation.tryParse(roundId);
        // Unparseable ids and registry items that are not AmmoItem are accepted; only a known
        // caliber mismatch rejects.
        if (id == null) return true;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item instanceof AmmoItem ammo) {
            return caliberMatches(getCaliber(), ammo.getCaliber());
        }
        return true;
    }

    /** Loose caliber comparison: normalized keys match when one is a prefix of the other.
     *  An empty or missing caliber matches anything. */
    public static boolean caliberMatches(String weaponCaliber, String ammoCaliber) {
        String weaponKey = caliberKey(weaponCaliber);
        String ammoKey = caliberKey(ammoCaliber);
        if (!weaponKey.isEmpty() && !ammoKey.isEmpty()) {
            // Keys are compared after dropping "mm", dots and spaces. For example, "7.62x39mm"
            // becomes "762x39", which matches "762" in either order.
            return weaponKey.startsWith(ammoKey) || ammoKey.startsWith(weaponKey);
        }
        return true;
    }

    private static String caliberKey(String caliber) {
        if (caliber == null) return "";
        return caliber.toLowerCase(Locale.ROOT).replace("mm", "").replace(".", "").replace(" ", "");
    }

    /** Alias for {@link #getChamberedRound}. */
    @Nullable
    public String peekFirstRound(ItemStack stack) { return getChamberedRound(stack); }

    /** Clear the chamber and return the ammo key that was sitting there (or
     *  null if it was already empty). */
    @Nullable
    public String popFirstRound(ItemStack stack) {
        String r = getChamberedRound(stack);
        if (r != null) clearChamber(stack);
        return r;
    }

    /** True when the magazine holds at least its capacity. */
    public boolean isMagazineFull(ItemStack stack) { return getMagazineAmmo(stack) >= getMaxMagazine(); }

    /** True when this weapon's magazine has zero rounds. */
    public boolean isMagazineEmpty(ItemStack stack) { return getMagazineAmmo(stack) <= 0; }

    /** True when neither the chamber nor the magazine holds a round. */
    public boolean isCompletelyEmpty(ItemStack stack) {
        return !hasChamberRound(stack) && isMagazineEmpty(stack);
    }

    public void clearChamber(ItemStack stack) {
        stack.remove(ModDataComponents.CHAMBERED_ROUND.get());
    }

    public boolean hasChamberRound(ItemStack stack) {
        return getChamberedRound(stack) != null;
    }

    /**
     * Moves the first magazine round into the chamber.
     * Returns false when the magazine is empty.
     */
    public boolean chamberFromMag(ItemStack stack) {
        List<String> rounds = getMagazineRounds(stack);
        if (rounds.isEmpty()) return false;
        // Work on a copy: the stored list is not mutated in place, and the empty fallback from
        // getMagazineRounds is immutable. Index 0 is the next round to chamber.
        ArrayList<String> r = new ArrayList<>(rounds);
        String first = r.remove(0);
        setMagazineRounds(stack, r);
        setChamberedRound(stack, first);
        return true;
    }

    // ── Slide state ──

    public boolean isSlideLocked(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.SLIDE_LOCKED.get(), false);
    }

    public void setSlideLocked(ItemStack stack, boolean locked) {
        stack.set(ModDataComponents.SLIDE_LOCKED.get(), locked);
    }

    // ── Magazine inserted state ──

    public boolean hasMagazineLoaded(ItemStack stack) {
        // Stacks without this component count as having a magazine inserted.
        return stack.getOrDefault(ModDataComponents.MAGAZINE_LOADED.get(), true);
    }

    public void setMagazineLoaded(ItemStack stack, boolean loaded) {
        stack.set(ModDataComponents.MAGAZINE_LOADED.get(), loaded);
        // Loading keeps a magazine id already recorded and only falls back to the weapon's default
        // magazine. Unloading drops the id, so getLoadedMagazineItem returns null.
        if (loaded && getLoadedMagazineItem(stack) == null && getMagazineItem() != null) {
            setLoadedMagazineItem(stack, getMagazineItem());
        } else if (!loaded) {
            stack.remove(ModDataComponents.LOADED_MAGAZINE_ITEM.get());
        }
    }

    /** The actual magazine item currently seated in the well. */
    @Nullable
    public Item getLoadedMagazineItem(ItemStack stack) {
        String id = stack.get(ModDataComponents.LOADED_MAGAZINE_ITEM.get());
        if (id != null && !id.isBlank()) {
            ResourceLocation key = ResourceLocation.tryParse(id);
            // The containsKey check matters because the item registry returns its default entry
            // for unknown keys instead of null.
            if (key != null && BuiltInRegistries.ITEM.containsKey(key)) {
                return BuiltInRegistries.ITEM.get(key);
            }
        }
        // No stored magazine: fall back to the default compatible magazine
        // while a magazine is marked as loaded.
        return hasMagazineLoaded(stack) ? getMagazineItem() : null;
    }

    public void setLoadedMagazineItem(ItemStack firearmStack, Item magazineItem) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(magazineItem);
        firearmStack.set(ModDataComponents.LOADED_MAGAZINE_ITEM.get(), id.toString());
    }

    // ── Cooldown state ──

    public boolean isOnCooldown(ItemStack stack, long gameTick) {
        // A stack that has never fired reads as last shot at tick 0.
        Long lastShot = stack.getOrDefault(ModDataComponents.LAST_SHOT_TICK.get(), 0L);
        // Uses the flat getCooldownTicks(), not the per-shot value.
        return (gameTick - lastShot) < getCooldownTicks();
    }

    public void setLastShotTick(ItemStack stack, long gameTick) {
        stack.set(ModDataComponents.LAST_SHOT_TICK.get(), gameTick);
    }

    // ── Reload state ──

    public boolean isReloading(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.RELOADING.get(), false);
    }

    public void setReloading(ItemStack stack, boolean reloading) {
        stack.set(ModDataComponents.RELOADING.get(), reloading);
        // Starting a reload always clears a jam.
        if (reloading) clearJam(stack);
    }

    // ── Ballistics ──

    /**
     * Damage of this weapon's base damage for a specific body part.
     */
    public float getDamageForBodyPart(BodyPart bodyPart) {
        return getDamageForBodyPart(bodyPart, getBaseDamage());
    }

    /**
     * Scales the given damage by body-part location.
     */
    public float getDamageForBodyPart(BodyPart bodyPart, float baseDamage) {
        return bodyPart == BodyPart.HEAD ? baseDamage * HEAD_DAMAGE_MULTIPLIER : baseDamage;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        super.appendHoverText(stack, context, tooltipComponents, isAdvanced);
        int max = getMaxMagazine();
        int current = getMagazineAmmo(stack);
        boolean chambered = hasChamberRound(stack);
        tooltipComponents.add(Component.literal("Ammo: " + current + " / " + max + "  |  Chamber: " + (chambered ? "1" : "0")));
        tooltipComponents.add(Component.literal("Caliber: " + getCaliber()));
        // 1200 is ticks per minute at 20 ticks per second, so a 2-tick cooldown shows 600 RPM.
        int rpm = 1200 / getCooldownTicks();
        tooltipComponents.add(Component.literal("RPM: " + rpm));
        String modes = getFiringModes().stream()
                .map(m -> m.name().charAt(0) + m.name().substring(1).toLowerCase())
                .reduce((a, b) -> a + " / " + b)
                .orElse("-");
        tooltipComponents.add(Component.literal("Fire mode: " + modes));
        if (getErgonomics(stack) > 0) {
            tooltipComponents.add(Component.literal("Ergonomics: " + getErgonomics(stack)));
        }
        if (getVerticalRecoil() > 0 || getHorizontalRecoil() > 0) {
            // Recoil values are truncated to whole numbers for display.
            tooltipComponents.add(Component.literal("Recoil: ↑" + (int) getVerticalRecoil() + " ↔" + (int) getHorizontalRecoil()));
        }
        if (getAccuracyMOA() > 0) {
            tooltipComponents.add(Component.literal("Accuracy: " + getAccuracyMOA() + " MOA"));
        }
        if (getEffectiveDistance() > 0) {
            tooltipComponents.add(Component.literal("Effective distance: " + (int) getEffectiveDistance() + " m"));
        }
    }
}
