// Stand-in for the host's MobEffects: only the members the mod calls, written from those callers.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect CONFUSION = new MobEffect("effect.minecraft.nausea");
    public static final MobEffect MOVEMENT_SLOWDOWN = new MobEffect("effect.minecraft.slowness");
}
