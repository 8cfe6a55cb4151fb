// Stand-in for the host's IMenuTypeExtension: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.common.extensions;

public class IMenuTypeExtension {
}
