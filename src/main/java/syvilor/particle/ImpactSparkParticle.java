/*
 * Client-side spark particle. The provider registered on the mod bus builds one instance per
 * spawn, and the constructor randomizes size, colour and lifetime and scales down the spawn
 * velocity. Each tick() then shrinks size, alpha, green and blue by the fraction of life left and
 * damps the velocity. hasPhysics is false, so sparks skip block collision.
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
 * Short-lived impact spark: yellow-orange quad that shrinks, fades and cools toward orange,
 * with gravity and drag.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ImpactSparkParticle extends TextureSheetParticle {

    private final float startSize;

    /**
     * Velocity is assigned after super, so the values set here replace whatever super stored from
     * its zero arguments.
     */
    private ImpactSparkParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz,
                                SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        pickSprite(sprites);
        this.hasPhysics = false;
        this.gravity = 0.12f;

        // Spawn velocity is cut to 45% and given a small upward kick. A spawn velocity of (1, 0,
        // 0) becomes (0.45, 0.03, 0).
        this.xd = vx * 0.45;
        this.yd = vy * 0.45 + 0.03;
        this.zd = vz * 0.45;

        // nextInt(5) returns 0 to 4, so lifetime is 5 to 9 ticks.
        this.lifetime = 5 + random.nextInt(5);
        // startSize ranges from 0.035 to 0.07 and is kept so tick() can scale from it rather than
        // from the changing quadSize.
        this.startSize = 0.035f + random.nextFloat() * 0.035f;
        this.quadSize = startSize;

        this.rCol = 1.0f;
        this.gCol = 0.78f + random.nextFloat() * 0.18f;
        this.bCol = 0.05f + random.nextFloat() * 0.10f;
        this.alpha = 1.0f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        // t is the fraction of life left. With lifetime 8 at age 2, t is 0.75, which gives size
        // startSize × 1.025, alpha 0.75, green 0.7625 and blue 0.095.
        float t = 1.0f - (float) age / lifetime;
        quadSize = startSize * (0.35f + t * 0.9f);
        alpha = t;
        gCol = 0.35f + t * 0.55f;
        bCol = 0.02f + t * 0.10f;

        // This drag of 0.82 per tick is applied after super.tick has moved the particle. yd also
        // loses a further 0.018 each tick, so sparks arc downward.
        xd *= 0.82;
        yd = yd * 0.82 - 0.018;
        zd *= 0.82;
    }

    @SubscribeEvent
    public static void registerProviders(RegisterParticleProvidersEvent event) {
        // Provider::new receives the sprite set loaded for impact_spark, and the constructor picks
        // its sprite from that set.
        event.registerSpriteSet(ModParticles.IMPACT_SPARK.get(), Provider::new);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new ImpactSparkParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
