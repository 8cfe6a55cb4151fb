// Stand-in for the host's ChannelAccess: only the members the mod calls, written from those callers.
package net.minecraft.client.sounds;

public class ChannelAccess {
}
