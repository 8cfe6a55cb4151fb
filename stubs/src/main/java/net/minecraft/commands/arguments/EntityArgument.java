// Stand-in for the host's EntityArgument: only the members the mod calls, written from those callers.
package net.minecraft.commands.arguments;

public class EntityArgument {
}
