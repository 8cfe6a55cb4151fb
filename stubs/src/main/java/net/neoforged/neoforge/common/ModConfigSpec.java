// Stand-in for the host's ModConfigSpec: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.common;

public class ModConfigSpec {
}
