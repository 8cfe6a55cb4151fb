// Stand-in for the host's FMLPaths: the game's folders, under the run folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Only two of the host's folders, re-resolved on each get().
 */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Paths.get("run");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Points every folder at a new run folder (the loader and tests use this). */
    public static void setGameDir(Path dir) {
        gameDir = dir;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }
}
