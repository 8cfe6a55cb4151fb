// Stand-in for the host's PlayerEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event.entity.player;

public class PlayerEvent {
}
