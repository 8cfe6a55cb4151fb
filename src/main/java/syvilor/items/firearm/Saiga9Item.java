/*
 * Defines a 9x19mm single-fire carbine item on the AKMItem base, drawing rounds from the
 * VITYAZ_MAG_30 magazine item and ejecting 9x19 pistol casings. Its timing has two overrides:
 * getCooldownTicksForShot gives a per-shot delay from a 13-step cycle, while isOnCooldown gates
 * firing by reading the LAST_SHOT_TICK component from the stack and taking the delay from that
 * tick's position in the same 13-step pattern. Both give 1 tick at positions 0 and 6 and 2 ticks
 * everywhere else.
 */
package syvilor.items.firearm;

import syvilor.component.ModDataComponents;
import syvilor.entity.ShellCasingEntity;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Saiga-9: 9x19mm pistol-caliber carbine built on {@link AKMItem}, single fire
 * only, with a non-uniform cadence from {@link #getCooldownTicksForShot}.
 */
public class Saiga9Item extends AKMItem {

    public Saiga9Item(Item.Properties properties) {
        super(properties);
    }

    /* ── AKMItem contract: pistol-caliber AK-family carbine ── */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public int getCooldownTicks() { return 2; }

    /** Base delay 2 ticks; shots 1 and 7 (1-indexed) within each 13-round cycle
     *  wait 1 tick instead. */
    @Override
    public int getCooldownTicksForShot(int shotIndex) {
        // floorMod keeps n in 0..12 even for a negative index; for example index 19 gives n = 6
        // and a 1-tick delay, while index 20 gives n = 7 and 2 ticks.
        int n = Math.floorMod(shotIndex, 13);
        return (n == 0 || n == 6) ? 1 : 2;
    }

    @Override
    public boolean isOnCooldown(ItemStack stack, long gameTick) {
        // A stack with no recorded shot reads 0, which lands on position 0 and a 1-tick delay.
        long last = stack.getOrDefault(ModDataComponents.LAST_SHOT_TICK.get(), 0L);
        int n = (int) Math.floorMod(last, 13L);
        int delay = (n == 0 || n == 6) ? 1 : 2;
        // The cycle position comes from the last shot's game tick, not a shot count: last = 27
        // gives n = 1 and delay 2, so tick 28 is still blocked and tick 29 is free.
        return (gameTick - last) < delay;
    }

    @Override public Item getMagazineItem() { return ModItems.VITYAZ_MAG_30.get(); }
    @Override public String getCaliber() { return "9x19mm"; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.SMG; }
    @Override public float getErgonomics() { return 54.5f; }
    @Override public float getVerticalRecoil() { return 30f; }
    @Override public float getHorizontalRecoil() { return 175f; }
    @Override public float getAccuracyMOA() { return 2.41f; }
    @Override public float getEffectiveDistance() { return 300f; }
    @Override public float getMuzzleVelocity() { return 375f; }

    @Override public SoundEvent getFireSound() { return ModSounds.SAIGA9_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor() { return ModSounds.SAIGA9_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose() { return ModSounds.SAIGA9_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid() { return ModSounds.SAIGA9_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar() { return ModSounds.SAIGA9_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant() { return ModSounds.SAIGA9_FIRE_DISTANT.get(); }

    @Override
    public syvilor.entity.ShellCasingEntity.CasingType getCasingType() {
        return syvilor.entity.ShellCasingEntity.CasingType.PISTOL_9X19;
    }
}
