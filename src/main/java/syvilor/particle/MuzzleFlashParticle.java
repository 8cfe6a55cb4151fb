/*
 * Client-side muzzle flash particle. The mod-bus provider registration gives each flash its sprite
 * set, and the constructor picks a size from the spawn speed plus a warm colour. tick() then
 * shrinks size quadratically and fades alpha linearly over a one- or two-tick life. Only 5% of the
 * spawn velocity is kept and gravity is zero, so the flash barely moves.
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
 * Short-lived bright yellow-white muzzle flash quad; smaller when spawned with high speed.
 */
@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MuzzleFlashParticle extends TextureSheetParticle {

    private final float startSize;

    private MuzzleFlashParticle(ClientLevel level, double x, double y, double z,
                                double vx, double vy, double vz,
                                SpriteSet sprites) {
        super(level, x, y, z, 0, 0, 0);
        pickSprite(sprites);
        this.hasPhysics = false;
        this.gravity = 0.0f;

        this.xd = vx * 0.05;
        this.yd = vy * 0.05;
        this.zd = vz * 0.05;

        // nextInt(2) returns 0 or 1, so lifetime is 1 or 2 ticks.
        this.lifetime = 1 + random.nextInt(2);
        // Speed above 2.0 picks the small size range of 0.04 to 0.08; otherwise the range is 0.10
        // to 0.24. For example, velocity (1.5, 1.5, 0) has a speed of about 2.12, so it gets the
        // small size.
        double speed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        float base = speed > 2.0 ? (0.04f + random.nextFloat() * 0.04f) : (0.10f + random.nextFloat() * 0.14f);
        this.startSize = base;
        this.quadSize = base;

        this.rCol = 1.0f;
        this.gCol = 0.82f + random.nextFloat() * 0.15f;
        this.bCol = 0.08f + random.nextFloat() * 0.12f;
        this.alpha = 1.0f;
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    @Override
    public void tick() {
        super.tick();
        // With lifetime 2, the first tick leaves age at 1, so t is 0.5, size is a quarter of
        // startSize and alpha is 0.5. With lifetime 1, t is already 0 after the first tick.
        float t = 1.0f - (float) age / lifetime;
        quadSize = startSize * t * t;
        alpha = t;
    }

    @SubscribeEvent
    public static void registerProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.MUZZLE_FLASH.get(), Provider::new);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z,
                                       double vx, double vy, double vz) {
            return new MuzzleFlashParticle(level, x, y, z, vx, vy, vz, sprites);
        }
    }
}
