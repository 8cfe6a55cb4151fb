// Stand-in for the host's SimpleSoundInstance: only the members the mod calls, written from those callers.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance {
}
