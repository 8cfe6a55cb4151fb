// Stand-in for the host's DeferredHolder: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.registries;

public class DeferredHolder {
}
