/*
 * An immutable record of one pending sound: the server level and coordinates it plays at, the
 * sound event, and the tick it is due. Every field is set once in the constructor and read
 * directly by code in the same package.
 */
package syvilor.entity.ai;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;

/**
 * A sound queued by ScavCombatUtils (the pump-action slide after a shot), played once its level's
 * game time reaches fireTick.
 */
final class ScavScheduledSound {
    final ServerLevel level;
    final double x;
    final double y;
    final double z;
    final SoundEvent sound;
    final long fireTick;

    ScavScheduledSound(ServerLevel level, double x, double y, double z, SoundEvent sound, long fireTick) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.sound = sound;
        this.fireTick = fireTick;
    }
}
