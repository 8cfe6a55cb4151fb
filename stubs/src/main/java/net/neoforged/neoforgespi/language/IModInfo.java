// Stand-in for the host's IModInfo: only the members the mod calls, written from those callers.
package net.neoforged.neoforgespi.language;

public class IModInfo {
}
