// Stand-in for the host's FMLPaths: only the members the mod calls, written from those callers.
package net.neoforged.fml.loading;

public class FMLPaths {
}
