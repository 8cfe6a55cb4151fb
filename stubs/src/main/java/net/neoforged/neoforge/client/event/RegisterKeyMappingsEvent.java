// Stand-in for the host's RegisterKeyMappingsEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.client.event;

public class RegisterKeyMappingsEvent {
}
