// Stand-in for the host's EntityType: only the members the mod calls, written from those callers.
// A factory plus size and category; the registry name is set at build time.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER =
            Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f).build("player");
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            Builder.<net.minecraft.world.entity.item.ItemEntity>of(net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f).build("item");

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width, height, eyeHeight;
    private final int trackingRange, updateInterval;
    private final String name;

    EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight,
               int trackingRange, int updateInterval, String name) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.trackingRange = trackingRange;
        this.updateInterval = updateInterval;
        this.name = name;
    }

    /** Builds a new entity of this type in the level, or null when the type has no factory. */
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }

    public MobCategory getCategory() { return category; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getEyeHeight() { return eyeHeight; }
    public int clientTrackingRange() { return trackingRange; }
    public int updateInterval() { return updateInterval; }
    public String getName() { return name; }
    public String getDescriptionId() {
        net.minecraft.resources.ResourceLocation id = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(this);
        // An unregistered type gives entity. plus its build name here, such as entity.player; the
        // host's EntityType gives entity.unregistered_sadface.
        return id == null ? "entity." + name : "entity." + id.getNamespace() + "." + id.getPath();
    }
    @Override public String toString() { return "EntityType[" + name + "]"; }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6f, height = 1.8f;
        private float eyeHeight = -1;
        private int trackingRange = 5, updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        /**
         * Keeps an eye height already set, so eyeHeight(1.62f).sized(0.6f, 1.8f) builds 1.62; the
         * host's sized resets it to 0.85 of the height, 1.53.
         */
        public Builder<T> sized(float width, float height) { this.width = width; this.height = height; return this; }
        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> clientTrackingRange(int range) { this.trackingRange = range; return this; }
        public Builder<T> updateInterval(int interval) { this.updateInterval = interval; return this; }

        public EntityType<T> build(String name) {
            float eye = eyeHeight >= 0 ? eyeHeight : height * 0.85f;
            return new EntityType<>(factory, category, width, height, eye, trackingRange, updateInterval, name);
        }
    }
}
