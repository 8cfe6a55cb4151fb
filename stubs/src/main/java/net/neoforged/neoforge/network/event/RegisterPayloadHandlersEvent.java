// Stand-in for the host's RegisterPayloadHandlersEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
