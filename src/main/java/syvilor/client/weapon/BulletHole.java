/*
 * Hit position, face normal, hit type and client spawn tick of one mark.
 */
package syvilor.client.weapon;

public record BulletHole(
    double x, double y, double z,
    float nx, float ny, float nz,
    byte hitType,
    long spawnTick
) {}
