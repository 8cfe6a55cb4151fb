// Stand-in for the host's CustomData: only the members the mod calls, written from those callers.
package net.minecraft.world.item.component;

public class CustomData {
}
