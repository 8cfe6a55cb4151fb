/*
 * Tracks a per-stack heat value in the WEAPON_HEAT component, ranging from 0 to MAX. onShot cools
 * the stored heat by the ticks elapsed since LAST_SHOT_TICK and then adds a fixed amount, while
 * tick removes one point per call. onShot reads LAST_SHOT_TICK but never writes it, so cooling
 * since the previous shot only counts if the caller updates that tick after this call.
 */
package syvilor.items.firearm;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Accumulating weapon heat (0–100).
 */
public final class WeaponHeat {
    public static final int MAX = 100;
    /** Heat points gained per shot (~25 rapid shots to max). */
    private static final int HEAT_PER_SHOT = 4;
    /** Heat points cooled per tick. */
    private static final int COOL_PER_UPDATE = 1;
    /** Heat level at which smoke starts. */
    public static final int SMOKE_THRESHOLD = 1;

    private WeaponHeat() {
    }

    /** Apply cooldown since last shot, then add firing heat. Returns clamped total. */
    public static int onShot(ItemStack stack, long now) {
        long last = stack.getOrDefault(ModDataComponents.LAST_SHOT_TICK.get(), now);
        int heat = stack.getOrDefault(ModDataComponents.WEAPON_HEAT.get(), 0);
        long elapsed = Math.max(0L, now - last);
        // Capping elapsed at MAX before the int cast keeps long gaps from overflowing; for example
        // heat 40, last 100 and now 110 give cooled 30 and next 34.
        int cooled = Math.max(0, heat - (int) Math.min(MAX, elapsed * COOL_PER_UPDATE));
        int next = Math.min(MAX, cooled + HEAT_PER_SHOT);
        stack.set(ModDataComponents.WEAPON_HEAT.get(), next);
        return next;
    }

    public static int get(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.WEAPON_HEAT.get(), 0);
    }

    /**
     * One tick of cooling. Returns the new heat, or 0 without touching the
     * stack when it is already cold.
     */
    public static int tick(ItemStack stack) {
        int heat = get(stack);
        if (heat <= 0) return 0;
        int cooled = Math.max(0, heat - COOL_PER_UPDATE);
        stack.set(ModDataComponents.WEAPON_HEAT.get(), cooled);
        return cooled;
    }
}
