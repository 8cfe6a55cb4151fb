// Stand-in for the host's DimensionType: only the members the mod calls, written from those callers.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class DimensionType {
    /** The overworld keeps its files in the world folder; others under dimensions/NAMESPACE/PATH. */
    public static Path getStorageFolder(ResourceKey<Level> key, Path worldDir) {
        // The game uses DIM-1 for the nether and DIM1 for the end; not here.
        if (key.equals(Level.OVERWORLD)) return worldDir;
        return worldDir.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
    }
}
