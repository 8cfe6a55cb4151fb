// Stand-in for the host's RegisterCommandsEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
