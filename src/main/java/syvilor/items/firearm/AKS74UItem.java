package syvilor.items.firearm;

import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Kalashnikov AKS-74U — short-barreled carbine in 5.45×39mm.
 * <p>
 * Built on the AK-74 item: very ergonomic and compact, but trades accuracy,
 * effective range and recoil control.
 * <ul>
 *   <li>Muzzle velocity: 731 m/s</li>
 *   <li>Effective range: 300m</li>
 * </ul>
 */
public class AKS74UItem extends AK74Item {

    private static final String DEFAULT_AMMO_KEY = "syvilor:5_45x39_ps";

    public AKS74UItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The default instance starts with a full magazine and the wooden handguard, so it passes
        // hasRequiredParts.
        ItemStack stack = super.getDefaultInstance();

        List<String> rounds = new ArrayList<>();
        // Fill to getMaxMagazine() from the parent class, all with the 5.45x39 PS key.
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(DEFAULT_AMMO_KEY);
        }
        setMagazineRounds(stack, rounds);

        // Apply the baseline AKS-74U wooden handguard by default.
        installMod(stack, "handguard", ModItems.AKS74U_WOODEN_HANDGUARD.get().getDefaultInstance());
        return stack;
    }

    @Override
    public float getErgonomics() {
        return 66.5F;
    }

    @Override
    public float getVerticalRecoil() {
        return 80.0F;
    }

    @Override
    public float getHorizontalRecoil() {
        return 201.0F;
    }

    @Override
    public float getAccuracyMOA() {
        return 3.44F;
    }

    @Override
    public float getEffectiveDistance() {
        return 300.0F;
    }

    @Override
    public float getMuzzleVelocity() {
        return 731.0F;
    }

    /** Requires one of the AKS-74U handguard variants (wooden or B-11). */
    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        ItemStack handguard = getInstalledModStack(stack, "handguard");
        // Only these two handguard items count; any other item in the slot makes the weapon
        // incomplete.
        return handguard.is(ModItems.AKS74U_WOODEN_HANDGUARD.get())
                || handguard.is(ModItems.AKS74U_B11_HANDGUARD.get());
    }

    // AKS-74U-specific fire sounds for each distance tier.
    @Override
    public SoundEvent getFireSound() {
        return ModSounds.AKS74U_FIRE.get();
    }

    @Override
    public SoundEvent getFireSoundIndoor() {
        return ModSounds.AKS74U_FIRE_INDOOR.get();
    }

    @Override
    public SoundEvent getFireSoundClose() {
        return ModSounds.AKS74U_FIRE_CLOSE.get();
    }

    @Override
    public SoundEvent getFireSoundMid() {
        return ModSounds.AKS74U_FIRE_MID.get();
    }

    @Override
    public SoundEvent getFireSoundFar() {
        return ModSounds.AKS74U_FIRE_FAR.get();
    }

    @Override
    public SoundEvent getFireSoundDistant() {
        return ModSounds.AKS74U_FIRE_DISTANT.get();
    }

    @Override
    public WeaponClass getWeaponClass() { return WeaponClass.ASSAULT_RIFLE; }
}
