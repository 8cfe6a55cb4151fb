// Stand-in for the host's SoundEngine: only the members the mod calls, written from those callers.
package net.minecraft.client.sounds;

public class SoundEngine {
}
