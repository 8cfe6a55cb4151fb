// Stand-in for the host's DamageSource: only the members the mod calls, written from those callers.
package net.minecraft.world.damagesource;

public class DamageSource {
}
