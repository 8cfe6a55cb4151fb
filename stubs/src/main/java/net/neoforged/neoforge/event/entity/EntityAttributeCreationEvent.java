// Stand-in for the host's EntityAttributeCreationEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event.entity;

public class EntityAttributeCreationEvent {
}
