// Stand-in for the host's IClientItemExtensions: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.client.extensions.common;

public class IClientItemExtensions {
}
