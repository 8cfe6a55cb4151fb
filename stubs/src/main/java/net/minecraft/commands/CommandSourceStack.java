// Stand-in for the host's CommandSourceStack: only the members the mod calls, written from those callers.
package net.minecraft.commands;

public class CommandSourceStack {
}
