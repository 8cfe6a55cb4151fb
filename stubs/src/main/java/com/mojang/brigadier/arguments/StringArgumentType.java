// Stand-in for the host's StringArgumentType: only the members the mod calls, written from those callers.
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
