// Stand-in for the host's DefaultPlayerSkin: only the members the mod calls, written from those callers.
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
