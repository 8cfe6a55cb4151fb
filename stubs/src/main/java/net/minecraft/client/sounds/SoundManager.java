// Stand-in for the host's SoundManager: only the members the mod calls, written from those callers.
package net.minecraft.client.sounds;

public class SoundManager {
}
