package syvilor.medical;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Picks the body part a hit lands on from the position of the projectile or attacker.
 * A living attacker is sampled slightly below its eyes, anything else at its mid height;
 * the point is then resolved against the target's hitboxes by {@link BodyPartKinematics}.
 */
public final class HitboxResolver {

    private HitboxResolver() {}

    public static BodyPart resolve(LivingEntity target, DamageSource source) {
        // The direct entity (for example the projectile) is preferred over the owner, so a shot is
        // traced from where the bullet is, not from the shooter.
        Entity direct = source.getDirectEntity() != null
                ? source.getDirectEntity() : source.getEntity();
        if (direct == null) {
            // Environment/DoT damage with no bullet or attacker to trace a path from.
            return BodyPart.randomHit(target.level().getRandom());
        }
        Vec3 hitPos;
        if (direct instanceof LivingEntity attacker) {
            // Melee and other living attackers are sampled 0.25 blocks below their eye line.
            hitPos = new Vec3(attacker.getX(), attacker.getEyeY() - 0.25, attacker.getZ());
        } else {
            // Projectiles and other entities are sampled at half their bounding-box height.
            hitPos = new Vec3(direct.getX(),
                    direct.getY() + direct.getBbHeight() * 0.5, direct.getZ());
        }
        return BodyPartKinematics.resolve(target, hitPos);
    }
}
