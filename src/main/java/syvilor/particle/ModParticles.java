/*
 * Declares the mod's four particle types in one deferred register under the syvilor namespace.
 * register(bus) must be called with the mod event bus, or the holders' get() calls in the particle
 * classes have no registered entry to resolve.
 */
package syvilor.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModParticles {
    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "syvilor");

    /**
     * Passing false to SimpleParticleType leaves these particles subject to the client's usual
     * limits on showing particles.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUZZLE_FLASH =
            PARTICLE_TYPES.register("muzzle_flash", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BLOOD =
            PARTICLE_TYPES.register("blood", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MUZZLE_SMOKE =
            PARTICLE_TYPES.register("muzzle_smoke", () -> new SimpleParticleType(false));

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> IMPACT_SPARK =
            PARTICLE_TYPES.register("impact_spark", () -> new SimpleParticleType(false));

    public static void register(IEventBus bus) {
        PARTICLE_TYPES.register(bus);
    }
}
