/*
 * Defines a magazine-fed 12x70mm shotgun item on top of the AKMItem receiver, overriding only its
 * stats, sounds, casing, slots and default state. getDefaultInstance takes the parent's stack,
 * fills it with a full magazine of buckshot keys, marks it loaded and records the SAIGA12_MAG_5
 * item as the inserted magazine, so a freshly created stack starts ready to fire. Every other
 * override returns a constant for the parent to read.
 */
package syvilor.items.firearm;

import syvilor.entity.ShellCasingEntity;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Saiga-12K: 12x70mm shotgun with a 5-round magazine, built on the
 * {@link AKMItem} receiver logic.
 */
public class Saiga12KItem extends AKMItem {
    /**
     * Round identifier written into the default magazine; Saiga12Mag5Item preloads the same
     * buckshot key.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:12x70_buckshot";

    public Saiga12KItem(Item.Properties properties) {
        super(properties);
    }

    /* ── AKMItem contract: 12-gauge magazine-fed shotgun ── */
    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> loaded = new ArrayList<>();
        // The loop bound comes from getMaxMagazine, so the default load is 5 keys and follows that
        // override if it changes.
        for (int i = 0; i < getMaxMagazine(); i++) loaded.add(DEFAULT_AMMO_KEY);
        setMagazineRounds(stack, loaded);
        setMagazineLoaded(stack, true);
        // Records the inserted magazine item alongside the rounds and the loaded flag, so the
        // three setters together describe one inserted, full magazine.
        setLoadedMagazineItem(stack, getMagazineItem());
        return stack;
    }
    @Override public int getMaxMagazine() { return 5; }
    @Override public Item getMagazineItem() { return ModItems.SAIGA12_MAG_5.get(); }
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    /**
     * Thirty ticks between shots, far longer than the 2-tick carbines in this package.
     */
    @Override public int getCooldownTicks() { return 30; }

    @Override
    public List<String> getModSlots() {
        return List.of("muzzle", "sight", "tactical", "handguard", "grip", "stock", "magazine", "ammo");
    }

    @Override public float getBaseDamage() { return 50f; }
    /**
     * Evaluates to 1800.0.
     */
    @Override public double getAudibleRange() { return 30.0 * 60.0; }
    @Override public SoundEvent getFireSound() { return ModSounds.SAIGA12_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor() { return ModSounds.SAIGA12_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose() { return ModSounds.SAIGA12_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid() { return ModSounds.SAIGA12_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar() { return ModSounds.SAIGA12_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant() { return ModSounds.SAIGA12_FIRE_DISTANT.get(); }
    /**
     * Eight pellets per shot spread over 9 degrees; no other weapon in this package overrides
     * these two values.
     */
    @Override public int getPelletCount() { return 8; }
    @Override public float getPelletSpreadDegrees() { return 9.0f; }

    @Override public WeaponClass getWeaponClass() { return WeaponClass.SHOTGUN; }

    @Override
    public syvilor.entity.ShellCasingEntity.CasingType getCasingType() {
        return syvilor.entity.ShellCasingEntity.CasingType.SHOTGUN_12G;
    }
    @Override public String getCaliber() { return "12x70mm"; }
    @Override public float getErgonomics() { return 61f; }
    @Override public float getVerticalRecoil() { return 226f; }
    @Override public float getHorizontalRecoil() { return 400f; }
    @Override public float getAccuracyMOA() { return 20.63f; }
    @Override public float getEffectiveDistance() { return 70f; }
    @Override public float getMuzzleVelocity() { return 426f; }
}
