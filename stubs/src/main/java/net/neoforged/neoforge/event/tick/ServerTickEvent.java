// Stand-in for the host's ServerTickEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
