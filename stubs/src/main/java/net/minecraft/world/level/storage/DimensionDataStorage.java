// Stand-in for the host's DimensionDataStorage: only the members the mod calls, written from those callers.
// Keeps each named SavedData of one level, loads it from DIR/NAME.dat and writes it back on save().
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path file(String name) { return dataFolder.resolve(name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData d = cache.get(name);
        if (d == null && Files.isRegularFile(file(name))) {
            try {
                CompoundTag root = NbtIo.readCompressed(file(name));
                d = factory.deserializer().apply(root.getCompound("data"), registries);
                cache.put(name, d);
            } catch (IOException e) {
                // The game logs a read failure and returns null; this throws.
                throw new RuntimeException("Could not read saved data " + file(name), e);
            }
        }
        return (T) d;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T d = get(factory, name);
        if (d == null) {
            d = factory.constructor().get();
            cache.put(name, d);
        }
        return d;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    /** Writes every dirty entry to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            if (!e.getValue().isDirty()) continue;
            CompoundTag root = new CompoundTag();
            // Only the data tag is written; the game's file also holds a data version.
            root.put("data", e.getValue().save(new CompoundTag(), registries));
            try {
                NbtIo.writeCompressed(root, file(e.getKey()));
            } catch (IOException ex) {
                // The game logs a failed write and carries on; this throws.
                throw new RuntimeException("Could not save data " + file(e.getKey()), ex);
            }
            e.getValue().setDirty(false);
        }
    }
}
