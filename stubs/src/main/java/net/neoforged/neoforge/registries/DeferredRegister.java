// Stand-in for the host's DeferredRegister: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.registries;

public class DeferredRegister {
}
