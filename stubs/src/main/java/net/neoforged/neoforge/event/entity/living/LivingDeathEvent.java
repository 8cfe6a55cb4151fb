// Stand-in for the host's LivingDeathEvent: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.event.entity.living;

public class LivingDeathEvent {
}
