package syvilor.client.weapon;

/**
 * The normal is the hit face's axis step. spawnTick uses BloodSplatterManager's counter.
 */
public record BloodSplatter(
    double x, double y, double z,
    float nx, float ny, float nz,
    long spawnTick,
    int variant,
    float rotation,   // random rotation around surface normal (radians)
    float scale       // half-size of quad in blocks
) {}
