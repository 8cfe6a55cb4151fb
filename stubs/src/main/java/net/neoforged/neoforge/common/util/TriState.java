// Stand-in for the host's TriState: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.common.util;

public class TriState {
}
