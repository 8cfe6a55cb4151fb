// Stand-in for the host's PlayerSkin: only the members the mod calls, written from those callers.
package net.minecraft.client.resources;

public class PlayerSkin {
}
