// Stand-in for the host's PayloadRegistrar: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
