// Stand-in for the host's SoundSource: only the members the mod calls, written from those callers.
package net.minecraft.sounds;

public class SoundSource {
}
