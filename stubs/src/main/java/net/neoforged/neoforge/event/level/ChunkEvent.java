// Stand-in for the host's ChunkEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event.level;

public class ChunkEvent {
}
