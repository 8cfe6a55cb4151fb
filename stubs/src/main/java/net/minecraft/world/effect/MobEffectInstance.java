// Stand-in for the host's MobEffectInstance: only the members the mod calls, written from those callers.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
