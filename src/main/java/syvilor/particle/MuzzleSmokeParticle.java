/*
 * Client-side smoke puff. The mod-bus provider registration hands each new particle its sprite
 * set. The constructor keeps 12% of the spawn velocity, adds random drift with an upward bias and
 * picks a grey shade. tick() then grows the size linearly up to a cap, sets alpha from the
 * remaining life and slows the drift. Gravity is slightly negative, so the puff rises slowly
 * instead of falling.
 */
package syvilor.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;

/**
 * Client-side muzzle smoke: soft grey quad that slowly expands and drifts upward.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MuzzleSmokeParticle extends TextureSheetParticle {

    private final float startSize;
    /**
     * Size grows by this amount per tick of age until MAX_SIZE caps it.
     */
    private static final float EXPAND_RATE = 0.008f;
    private static final float MAX_SIZE = 0.35f;

    private MuzzleSmokeParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz,
                                SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        pickSprite(sprites);
        this.hasPhysics = false;
        this.gravity = -0.002f;
        this.xd = vx * 0.12 + (random.nextDouble() - 0.5) * 0.04;
        // (nextDouble() - 0.3) ranges from -0.3 to 0.7, so the random term leans upward, and the
        // extra 0.02 adds steady lift on top.
        this.yd = vy * 0.12 + (random.nextDouble() - 0.3) * 0.04 + 0.02;
        this.zd = vz * 0.12 + (random.nextDouble() - 0.5) * 0.04;
        // nextInt(19) returns 0 to 18, so lifetime is 12 to 30 ticks.
        this.lifetime = 12 + random.nextInt(19);

        this.startSize = 0.03f + random.nextFloat() * 0.04f;
        this.quadSize = startSize;
        // One shade is used for all three channels, which keeps the smoke a neutral grey between
        // 0.5 and 0.8.
        float shade = 0.5f + random.nextFloat() * 0.3f;
        this.rCol = shade;
        this.gCol = shade;
        this.bCol = shade;
        // This starting alpha only lasts until the first tick, which replaces it with a value
        // based on the remaining life.
        this.alpha = 0.5f + random.nextFloat() * 0.3f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        float t = 1.0f - (float) age / lifetime;
        // Size depends on age, not on t. A startSize of 0.05 at age 20 gives 0.05 + 0.16 = 0.21,
        // which is below the 0.35 cap.
        this.quadSize = Math.min(startSize + EXPAND_RATE * age, MAX_SIZE);
        // Before half life, alpha stays at 0.6. After that, t × 1.2 falls from 0.6 toward zero,
        // so the smoke fades out before it is removed.
        this.alpha = t < 0.5f ? t * 1.2f : 0.6f;

        // Multiplying by 0.96 each tick slows the drift gradually, so the velocity halves in about
        // 17 ticks.
        this.xd *= 0.96;
        this.yd *= 0.96;
        this.zd *= 0.96;
    }

    @SubscribeEvent
    public static void registerProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.MUZZLE_SMOKE.get(), Provider::new);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new MuzzleSmokeParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
