/*
 * Defines a .366 TKM single-fire carbine item on the AKMItem base, using the AKM_MAG_30 magazine
 * item, the VPO209 sound set and its own carbine stats. getDefaultInstance starts from the
 * parent's stack, writes a 30-entry list of FMJ round keys sized by getMaxMagazine and sets the
 * loaded flag, so the default stack starts full. All other overrides return constants for the
 * parent to read.
 */
package syvilor.items.firearm;

import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * VPO-209: .366 TKM carbine sharing the AKM receiver logic via
 * {@link AKMItem}. Single fire only; 30-round magazine.
 */
public class VPO209Item extends AKMItem {
    /**
     * Round identifier repeated once per magazine slot in the default stack.
     */
    private static final String DEFAULT_AMMO_KEY = "syvilor:366_tkm_fmj";

    public VPO209Item(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        ItemStack stack = super.getDefaultInstance();
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < getMaxMagazine(); i++) {
            loaded.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, loaded);
        setMagazineLoaded(stack, true);
        return stack;
    }

    @Override public int getMaxMagazine() {
        // Matches the AKM_MAG_30 item returned below and sets the loop length in
        // getDefaultInstance.
        return 30;
    }
    @Override public Item getMagazineItem() {
        return ModItems.AKM_MAG_30.get();
    }
    @Override public List<FiringMode> getFiringModes() {
        // A single-element list, so SINGLE is the only mode offered.
        return List.of(FiringMode.SINGLE);
    }

    @Override public String getCaliber() {
        return ".366 TKM";
    }
    @Override public float getErgonomics() {
        return 54f;
    }
    @Override public float getVerticalRecoil() {
        return 122f;
    }
    @Override public float getHorizontalRecoil() {
        return 305f;
    }
    @Override public float getAccuracyMOA() {
        return 2.23f;
    }
    @Override public float getEffectiveDistance() {
        return 300f;
    }
    @Override public float getMuzzleVelocity() {
        return 590f;
    }

    /**
     * These six sound events are also reused by VPO101Item.
     */
    @Override public SoundEvent getFireSound() {
        return ModSounds.VPO209_FIRE.get();
    }
    @Override public SoundEvent getFireSoundIndoor() {
        return ModSounds.VPO209_FIRE_INDOOR.get();
    }
    @Override public SoundEvent getFireSoundClose() {
        return ModSounds.VPO209_FIRE_CLOSE.get();
    }
    @Override public SoundEvent getFireSoundMid() {
        return ModSounds.VPO209_FIRE_MID.get();
    }
    @Override public SoundEvent getFireSoundFar() {
        return ModSounds.VPO209_FIRE_FAR.get();
    }
    @Override public SoundEvent getFireSoundDistant() {
        return ModSounds.VPO209_FIRE_DISTANT.get();
    }

    @Override public WeaponClass getWeaponClass() {
        return WeaponClass.ASSAULT_CARBINE;
    }
}
