// Stand-in for the host's EventBusSubscriber: only the members the mod calls, written from those callers.
package net.neoforged.fml.common;

public @interface EventBusSubscriber {
}
