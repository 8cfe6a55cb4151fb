// Stand-in for the host's ModList: only the members the mod calls, written from those callers.
package net.neoforged.fml;

public class ModList {
}
