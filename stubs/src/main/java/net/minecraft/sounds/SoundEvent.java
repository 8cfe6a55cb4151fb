// Stand-in for the host's SoundEvent: only the members the mod calls, written from those callers.
package net.minecraft.sounds;

public class SoundEvent {
}
