// Stand-in for the host's IPayloadContext: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.network.handling;

public class IPayloadContext {
}
