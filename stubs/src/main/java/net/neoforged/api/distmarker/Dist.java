// Stand-in for the host's Dist: only the members the mod calls, written from those callers.
package net.neoforged.api.distmarker;

public class Dist {
}
