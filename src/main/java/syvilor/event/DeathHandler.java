/*
 * Builds CorpseData for a dying player or scav from its position, rotation, killer and damage
 * source. Both paths share the same helpers: a unit direction from killer to victim, a death pose
 * chosen from that direction relative to where the victim looks, and a killer UUID that is
 * recorded only for players and scavs.
 */
package syvilor.event;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseData;
import syvilor.entity.ScavEntity;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Converts a dying combat body into corpse metadata.
 */
public final class DeathHandler {
    public static final int RAID_CORPSE_LIFETIME_TICKS = -1;

    private DeathHandler() {}

    public static CorpseData createPlayerCorpseData(
        ServerPlayer victim,
        CharacterData character,
        DamageSource source,
        LivingEntity killer
    ) {
        Vec3 fallDirection = incomingDirection(victim, killer);
        return CorpseData.player(
            victim.getUUID(),
            victim.getGameProfile().getName(),
            character != null && character.getSide() != null
                ? character.getSide().name()
                : "UNKNOWN",
            victim.position(),
            victim.getYRot(),
            victim.getXRot(),
            killerUuid(killer),
            damageSourceName(source),
            fallDirection,
            selectDeathPose(victim, fallDirection)
        );
    }

    public static CorpseData createScavCorpseData(ScavEntity victim, DamageSource source) {
        // Only a living attacker counts; without one the direction is zero, so the pose is
        // DEFAULT_DEATH unless the scav was crouching.
        LivingEntity killer = source.getEntity() instanceof LivingEntity living ? living : null;
        Vec3 direction = incomingDirection(victim, killer);
        return CorpseData.scav(
            victim.getUUID(),
            victim.getName().getString(),
            victim.position(),
            victim.getYRot(),
            victim.getXRot(),
            killerUuid(killer),
            damageSourceName(source),
            direction,
            selectDeathPose(victim, direction)
        );
    }

    /**
     * Crouching takes priority over any direction. Otherwise the horizontal push is split into
     * forward and sideways parts relative to the victim's view, and the larger part decides; a tie
     * goes to forward or back. Example: facing +Z with the killer at -Z, the push is (0, 0, 1) and
     * forward is 1, giving FALL_FORWARD; with the killer at +X the push is (-1, 0, 0) and side is
     * 1, giving FALL_RIGHT.
     */
    public static CorpseData.DeathPose selectDeathPose(LivingEntity victim, Vec3 incomingDirection) {
        if (victim.isShiftKeyDown()) {
            return CorpseData.DeathPose.CROUCH_DEATH;
        }
        if (incomingDirection == null || incomingDirection.lengthSqr() < 0.0001D) {
            return CorpseData.DeathPose.DEFAULT_DEATH;
        }
        Vec3 look = victim.getLookAngle();
        look = new Vec3(look.x, 0.0D, look.z);
        Vec3 horizontal = new Vec3(incomingDirection.x, 0.0D, incomingDirection.z);
        // A victim looking straight up or down has no horizontal look, so no side can be chosen.
        if (look.lengthSqr() < 0.0001D || horizontal.lengthSqr() < 0.0001D) {
            return CorpseData.DeathPose.DEFAULT_DEATH;
        }
        look = look.normalize();
        horizontal = horizontal.normalize();
        double forward = look.dot(horizontal);
        double side = new Vec3(-look.z, 0.0D, look.x).dot(horizontal);
        if (Math.abs(side) > Math.abs(forward)) {
            return side > 0.0D ? CorpseData.DeathPose.FALL_RIGHT : CorpseData.DeathPose.FALL_LEFT;
        }
        return forward > 0.0D ? CorpseData.DeathPose.FALL_FORWARD : CorpseData.DeathPose.FALL_BACK;
    }

    private static Vec3 incomingDirection(LivingEntity victim, LivingEntity killer) {
        if (victim == null || killer == null) {
            return Vec3.ZERO;
        }
        // Points from killer to victim, the way the hit pushes the body.
        Vec3 direction = victim.position().subtract(killer.position());
        return direction.lengthSqr() < 0.0001D ? Vec3.ZERO : direction.normalize();
    }

    private static UUID killerUuid(LivingEntity killer) {
        // Any other kind of killer leaves the UUID null.
        return (killer instanceof Player || killer instanceof ScavEntity) ? killer.getUUID() : null;
    }

    private static String damageSourceName(DamageSource source) {
        // A missing source is stored as an empty string.
        return source == null ? "" : source.getMsgId();
    }
}
