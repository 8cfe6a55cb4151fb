// Stand-in for the host's EntityJoinLevelEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
