/*
 * Defines a select-fire 9x19 carbine item that extends Saiga9Item, adding AUTO to the firing modes
 * and replacing the 13-step timing with a 7-step cycle in both the per-shot delay and the
 * LAST_SHOT_TICK gate. Caliber, magazine item, sounds, casing and muzzle velocity come unchanged
 * from Saiga9Item.
 */
package syvilor.items.firearm;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Vityaz: select-fire Saiga-9 sibling with a 7-round cooldown cycle.
 */
public class VityazItem extends Saiga9Item {

    public VityazItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE, FiringMode.AUTO);
    }

    /**
     * Shots 1/4/6 (1-indexed) = 1 tick, shots 2/3/5/7 = 2 ticks within each
     * 7-round cycle (same delay model as {@code Saiga9Item}).
     */
    @Override
    public int getCooldownTicksForShot(int shotIndex) {
        int n = Math.floorMod(shotIndex, 7);
        // For example, shot index 10 gives n = 3 and a 1-tick delay, while index 8 gives n = 1 and
        // 2 ticks.
        return (n == 0 || n == 3 || n == 5) ? 1 : 2;
    }

    /** Cycle-aware gate: Vityaz 7-round cycle (1,4,6 = 1 tick, rest = 2). */
    @Override
    public boolean isOnCooldown(ItemStack stack, long gameTick) {
        long last = stack.getOrDefault(ModDataComponents.LAST_SHOT_TICK.get(), 0L);
        int n = (int) Math.floorMod(last, 7L);
        // With last = 14, n = 0 and the delay is 1, so tick 15 already passes; a stack with no
        // recorded shot also reads position 0.
        int delay = (n == 0 || n == 3 || n == 5) ? 1 : 2;
        return (gameTick - last) < delay;
    }

    @Override public float getErgonomics() { return 57.5f; }
    @Override public float getVerticalRecoil() { return 41f; }
    @Override public float getHorizontalRecoil() { return 192f; }
    @Override public float getAccuracyMOA() { return 4.47f; }
    @Override public float getEffectiveDistance() { return 200f; }
    @Override public WeaponClass getWeaponClass() { return WeaponClass.SMG; }
}
