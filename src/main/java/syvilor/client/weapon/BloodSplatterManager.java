package syvilor.client.weapon;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class BloodSplatterManager {

    /**
     * Once the cap is reached, each new splatter evicts the oldest one.
     */
    private static final int MAX_SPLATTERS = 600;
    /**
     * Ages are in client ticks: fully opaque until 300 (15 s), then fading until removal at 500
     * (25 s).
     */
    public static final int FADE_START_TICKS = 300;
    public static final int FADE_END_TICKS   = 500;

    private static final Deque<BloodSplatter> splatters = new ArrayDeque<>();
    /**
     * Counts clientTick calls only; spawn and fade ages are measured against this counter, not
     * world time.
     */
    private static long tick = 0;
    private static final Random RNG = new Random();

    // Base directions: downward-dominant (gravity) and horizontal
    private static final double[][] BASE_DIRS = {
        {0, -1, 0},           // down
        {1, 0, 0},            // horizontal x+
        {-1, 0, 0},           // horizontal x-
        {0, 0, 1},            // horizontal z+
        {0, 0, -1},           // horizontal z-
        { 0.7, -0.7, 0},      // diagonal down
        {-0.7, -0.7, 0},      // diagonal down
        {0, -0.7,  0.7},      // diagonal down
        {0, -0.7, -0.7},      // diagonal down
        { 0.5, 0, 0.5},       // horizontal diagonals
        {-0.5, 0, 0.5},
        { 0.5, 0, -0.5},
    };

    public static void clientTick() {
        tick++;
        // Removal at FADE_END_TICKS coincides with the renderer's alpha reaching 0.
        splatters.removeIf(s -> tick - s.spawnTick() >= FADE_END_TICKS);
    }

    /**
     * Fires multiple rays around the impact point in various directions biased
     * downward (simulating gravity pulling blood to the ground).
     */
    public static void addSplatters(double ix, double iy, double iz, float inx, float iny, float inz) {
        Minecraft mc = Minecraft.getInstance();
        // Without a loaded level and player there is nothing to raycast against.
        if (mc.level == null || mc.player == null) return;

        // Enter origin: 1–3 slightly scattered points so each shot looks unique
        int origins = 1 + RNG.nextInt(3);
        for (int o = 0; o < origins; o++) {
            double ox = ix + (RNG.nextDouble() - 0.5) * 0.4;  // ±0.2 block scatter
            double oy = iy + (RNG.nextDouble() - 0.5) * 0.2;  // ±0.1 block vertical scatter
            double oz = iz + (RNG.nextDouble() - 0.5) * 0.4;
            Vec3 origin = new Vec3(ox, oy, oz);

            castRays(mc, origin, inx, iny, inz);
        }
    }

    private static void castRays(Minecraft mc, Vec3 origin, float inx, float iny, float inz) {
        // Primary direction: the negated input direction, falling back to straight down
        double bx = -inx;
        double by = -iny;
        double bz = -inz;
        double blen = Math.sqrt(bx * bx + by * by + bz * bz);
        // A zero-length input falls back to straight down. Otherwise the vector is normalized so
        // that reach is in blocks.
        if (blen < 1e-6) { bx = 0; by = -1; bz = 0; } else { bx /= blen; by /= blen; bz /= blen; }

        // The primary ray always reaches a fixed 2 blocks.
        castRay(mc, origin, bx, by, bz, 2.0);

        // Fire several fixed directions
        for (double[] dir : BASE_DIRS) {
            double len = Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
            // Entries such as (0.7, -0.7, 0) are not unit length, so each is normalized. A single
            // shot can add up to 3 origins × 13 rays = 39 splatters.
            if (len < 1e-6) continue;
            double reach = 0.5 + RNG.nextDouble() * 2.0; // 0.5–2.5 blocks each ray
            castRay(mc, origin, dir[0] / len, dir[1] / len, dir[2] / len, reach);
        }
    }

    /**
     * Casts a short ray straight downward from the given position to find a
     * floor surface, then places a small splatter there.
     */
    public static void addGroundDrop(double x, double y, double z) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        Vec3 origin = new Vec3(x, y, z);
        ClipContext ctx = new ClipContext(origin, origin.add(0, -1.5, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player);
        BlockHitResult hit = mc.level.clip(ctx);
        if (hit.getType() != HitResult.Type.BLOCK) return;

        Direction face = hit.getDirection();
        // Since the normal is an axis step, this rejects walls and ceilings and keeps floors only.
        if (face.getStepY() <= 0) return; // only upward-facing surfaces

        // Scale: randomised size
        float scale = 0.08f + RNG.nextFloat() * 0.10f;
        addSplatter(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                    face.getStepX(), face.getStepY(), face.getStepZ(), scale);
    }

    private static void castRay(Minecraft mc, Vec3 origin, double dx, double dy, double dz, double reach) {
        Vec3 end = origin.add(dx * reach, dy * reach, dz * reach);
        ClipContext ctx = new ClipContext(origin, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player);
        BlockHitResult hit = mc.level.clip(ctx);
        if (hit.getType() != HitResult.Type.BLOCK) return;

        Direction face = hit.getDirection();
        float nx = face.getStepX(), ny = face.getStepY(), nz = face.getStepZ();

        // Size varies by surface orientation: floors get larger pools
        float scale;
        // ny is exactly -1, 0 or 1 because it comes from Direction steps; the ±0.5 thresholds just
        // separate those cases.
        if (ny > 0.5f) {
            scale = 0.10f + RNG.nextFloat() * 0.12f;  // floor: larger
        } else if (ny < -0.5f) {
            scale = 0.06f + RNG.nextFloat() * 0.06f;  // ceiling: smaller drip
        } else {
            scale = 0.07f + RNG.nextFloat() * 0.08f;  // wall: medium
        }

        addSplatter(hit.getLocation().x, hit.getLocation().y, hit.getLocation().z, nx, ny, nz, scale);
    }

    private static void addSplatter(double x, double y, double z, float nx, float ny, float nz, float scale) {
        if (splatters.size() >= MAX_SPLATTERS) {
            // The head holds the oldest entry because entries are appended in tick order.
            splatters.pollFirst();
        }
        // Must stay below BloodSplatterRenderer.TEXTURES.length (4), or the splatter is never
        // drawn.
        int variant = RNG.nextInt(4);
        float rotation = (float) (RNG.nextDouble() * Math.PI * 2);
        splatters.addLast(new BloodSplatter(x, y, z, nx, ny, nz, tick, variant, rotation, scale));
    }

    public static void clear() {
        splatters.clear();
    }

    public static Deque<BloodSplatter> getSplatters() {
        // Returns the live deque rather than a copy; the renderer iterates it directly.
        return splatters;
    }

    public static long getTick() {
        return tick;
    }
}
