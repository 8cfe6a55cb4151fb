// Stand-in for the host's DamageSources: factory of the damage sources the mod and the host use.
package net.minecraft.world.damagesource;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    public DamageSources(RegistryAccess registries) {}

    /**
     * The host builds these sources once from the registries and hands back the same instance each
     * time. Here every call makes a new one, and the registries argument is ignored.
     */
    public DamageSource generic() { return new DamageSource("generic"); }
    public DamageSource genericKill() { return new DamageSource("genericKill"); }
    public DamageSource fall() { return new DamageSource("fall"); }
    public DamageSource thrown(Entity projectile, Entity thrower) { return new DamageSource("thrown", projectile, thrower); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource("explosion", direct, causing); }
    public DamageSource playerAttack(Player player) { return new DamageSource("player", player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource("mob", mob, mob); }
}
