// Stand-in for the host's SynchedEntityData: only the members the mod calls, written from those callers.
// Holds an entity's tracked values by accessor id; nothing is sent anywhere.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final Object entity;
    private final Object[] values;
    private boolean dirty;

    private SynchedEntityData(Object entity, Object[] values) {
        this.entity = entity;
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

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        if (accessor.id() >= values.length) throw new IllegalArgumentException("Unknown data id " + accessor.id() + " for " + entity);
        if (force || !java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty = true;
        }
    }

    public boolean isDirty() { return dirty; }

    public static class Builder {
        private final Object entity;
        private final Map<Integer, Object> defined = new HashMap<>();

        public Builder(Object entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defined.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            defined.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            int size = defined.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] values = new Object[size];
            defined.forEach((id, v) -> values[id] = v);
            return new SynchedEntityData(entity, values);
        }
    }
}
