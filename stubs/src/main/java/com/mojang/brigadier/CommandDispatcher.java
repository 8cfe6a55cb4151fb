// Stand-in for the host's CommandDispatcher: only the members the mod calls, written from those callers.
package com.mojang.brigadier;

public class CommandDispatcher {
}
