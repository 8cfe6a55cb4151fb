// Stand-in for the host's SynchedEntityData: only the members the mod calls, written from those callers.
// Holds an entity's tracked values by accessor id; the host copies them to the client's copy of the entity.
package net.minecraft.network.syncher;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object entity;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;
    private boolean dirty;
    /** How many times a value has changed, so the host knows when to send the values again. */
    private int changes;

    private SynchedEntityData(Object entity, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.entity = entity;
        this.accessors = accessors;
        this.values = values;
    }

    /** Ids are numbered per class, continuing after those of its superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(owner)) {
            id = LAST_ID.get(owner) + 1;
        } else {
            int parent = -1;
            for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) { parent = LAST_ID.get(c); break; }
            }
            id = parent + 1;
        }
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        LAST_ID.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length)
            throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) { set(accessor, value, false); }

    /**
     * Unlike the game, a change here does not call the entity's onSyncedDataUpdated hook.
     */
    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (accessor.id() >= values.length) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        if (force || !java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty = true;
            changes++;
        }
    }

    public boolean isDirty() { return dirty; }

    public int changes() { return changes; }

    /**
     * Gives another entity's data (the client's copy of this entity) every value, each passed through its
     * serializer's codec as the game's connection sends it, so the two share no object.
     */
    public void sendTo(SynchedEntityData copy, RegistryAccess registries) {
        for (int i = 0; i < values.length && i < copy.values.length; i++)
            if (accessors[i] != null) copy.values[i] = passed(accessors[i], values[i], registries);
    }

    @SuppressWarnings("unchecked")
    private static <T> T passed(EntityDataAccessor<T> accessor, Object value, RegistryAccess registries) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> codec = accessor.serializer().codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registries);
        codec.encode(buf, (T) value);
        return codec.decode(buf);
    }

    public static class Builder {
        private final Object entity;
        private final Map<Integer, Object> defined = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(Object entity) { this.entity = entity; }

        /**
         * No check that the serializer is registered, which the game's builder requires.
         */
        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defined.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            defined.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        /**
         * Leaves unset ids as null gaps, sized to the highest defined id; the game's builder sizes
         * to every id the class registered and throws IllegalStateException on any left undefined.
         */
        public SynchedEntityData build() {
            int size = defined.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] values = new Object[size];
            EntityDataAccessor<?>[] byId = new EntityDataAccessor<?>[size];
            defined.forEach((id, v) -> values[id] = v);
            accessors.forEach((id, a) -> byId[id] = a);
            return new SynchedEntityData(entity, byId, values);
        }
    }
}
