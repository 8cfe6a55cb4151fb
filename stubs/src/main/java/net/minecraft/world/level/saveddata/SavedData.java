// Stand-in for the host's SavedData: only the members the mod calls, written from those callers.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
