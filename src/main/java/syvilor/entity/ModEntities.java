/*
 * Declares the mod's entity types in a NeoForge deferred register and hooks them, together with
 * the scav's attribute defaults, onto the mod event bus. Each holder is a static field whose
 * builder lambda runs only when the registry event fires, so get() on a holder is valid only after
 * registration. Other classes reach the types through these holders; the shrapnel projectile, for
 * example, uses BULLET_IMPACT to create its impact entities.
 */
package syvilor.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModEntities {
  /**
   * Every name below registers as syvilor:<name>. Nothing is registered until register()
   * attaches this to the mod event bus.
   */
  public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
      DeferredRegister.create(Registries.ENTITY_TYPE, "syvilor");

  /**
   * Sizes are hitbox width and height in blocks, clientTrackingRange is in chunks, and
   * updateInterval is the number of ticks between movement updates sent to clients; every entry
   * below uses the same pattern.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<GroundLootEntity>> GROUND_LOOT =
      ENTITY_TYPES.register("ground_loot",
          () -> EntityType.Builder.<GroundLootEntity>of(GroundLootEntity::new, MobCategory.MISC)
              .sized(0.25f, 0.25f)
              .clientTrackingRange(6)
              .updateInterval(3)
              .build("ground_loot"));

  public static final DeferredHolder<EntityType<?>, EntityType<ShellCasingEntity>> SHELL_CASING =
      ENTITY_TYPES.register("shell_casing",
          () -> EntityType.Builder.of(ShellCasingEntity::new, MobCategory.MISC)
              .sized(0.1f, 0.1f)
              .clientTrackingRange(4)
              .updateInterval(2)
              .build("shell_casing"));

  /**
   * Tracking range 0 and interval 1 are the smallest values in this file, used for an entity that
   * lives only a few ticks.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<MuzzleFlashLightEntity>> MUZZLE_FLASH_LIGHT =
      ENTITY_TYPES.register("muzzle_flash_light",
          () -> EntityType.Builder.of(MuzzleFlashLightEntity::new, MobCategory.MISC)
              .sized(0.1f, 0.1f)
              .clientTrackingRange(0)
              .updateInterval(1)
              .build("muzzle_flash_light"));

  public static final DeferredHolder<EntityType<?>, EntityType<BulletImpactEntity>> BULLET_IMPACT =
      ENTITY_TYPES.register("bullet_impact",
          () -> EntityType.Builder.of(BulletImpactEntity::new, MobCategory.MISC)
              .sized(0.1f, 0.1f)
              .clientTrackingRange(8)
              .updateInterval(Integer.MAX_VALUE) // static — no tracking updates after spawn
              .build("bullet_impact"));

  /**
   * The corpse gets a player-sized 0.6 by 1.8 box, and its movement is sent only every 20 ticks.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<CorpseEntity>> CORPSE =
      ENTITY_TYPES.register("corpse",
          () -> EntityType.Builder.of(CorpseEntity::new, MobCategory.MISC)
              .sized(0.6f, 1.8f)
              .clientTrackingRange(10)
              .updateInterval(20)
              .build("corpse"));

  /**
   * The only MONSTER entry; it sets no updateInterval, so the builder's default applies.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<ScavEntity>> SCAV =
      ENTITY_TYPES.register("scav",
          () -> EntityType.Builder.of(ScavEntity::new, MobCategory.MONSTER)
              .sized(0.6f, 1.8f)
              .eyeHeight(1.62f)
              .clientTrackingRange(10)
              .build("scav"));

  public static final DeferredHolder<EntityType<?>, EntityType<F1GrenadeProjectile>> F1_GRENADE =
      ENTITY_TYPES.register("f1_grenade",
          () -> EntityType.Builder.<F1GrenadeProjectile>of(F1GrenadeProjectile::new, MobCategory.MISC)
              .sized(0.3f, 0.3f)
              .clientTrackingRange(8)
              .updateInterval(2)
              .build("f1_grenade"));

  public static final DeferredHolder<EntityType<?>, EntityType<M67GrenadeProjectile>> M67_GRENADE =
      ENTITY_TYPES.register("m67_grenade",
          () -> EntityType.Builder.<M67GrenadeProjectile>of(M67GrenadeProjectile::new, MobCategory.MISC)
              .sized(0.3f, 0.3f)
              .clientTrackingRange(8)
              .updateInterval(2)
              .build("m67_grenade"));

  /**
   * This 0.12 box is the shape the projectile base class uses when it checks for entity and block
   * hits.
   */
  public static final DeferredHolder<EntityType<?>, EntityType<F1ShrapnelProjectile>> F1_SHRAPNEL =
      ENTITY_TYPES.register("f1_shrapnel",
          () -> EntityType.Builder.of(F1ShrapnelProjectile::new, MobCategory.MISC)
              .sized(0.12f, 0.12f)
              .clientTrackingRange(8)
              .updateInterval(2)
              .build("f1_shrapnel"));

  public static final DeferredHolder<EntityType<?>, EntityType<BulletTracerEntity>> BULLET_TRACER =
      ENTITY_TYPES.register("bullet_tracer",
          () -> EntityType.Builder.of(BulletTracerEntity::new, MobCategory.MISC)
              .sized(0.05f, 0.05f)
              .clientTrackingRange(12)
              .updateInterval(1)
              .build("bullet_tracer"));

  /**
   * Both calls must run during mod construction, before the registry and attribute events fire;
   * otherwise the holders stay unbound and the listener misses its event.
   */
  public static void register(IEventBus modEventBus) {
    ENTITY_TYPES.register(modEventBus);
    modEventBus.addListener(ModEntities::registerAttributes);
  }

  /** Registers mob attribute defaults for the scav entity type. */
  private static void registerAttributes(EntityAttributeCreationEvent event) {
    // A living entity type needs default attributes before it can be spawned;
    // ScavEntity.createAttributes() supplies them and build() produces the finished set.
    event.put(SCAV.get(), ScavEntity.createAttributes().build());
  }
}
