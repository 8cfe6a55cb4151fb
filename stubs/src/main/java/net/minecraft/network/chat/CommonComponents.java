// Stand-in for the host's CommonComponents: only the members the mod calls, written from those callers.
package net.minecraft.network.chat;

public class CommonComponents {
}
