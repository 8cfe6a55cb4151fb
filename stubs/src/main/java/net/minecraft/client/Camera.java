// Stand-in for the host's Camera: only the members the mod calls, written from those callers.
package net.minecraft.client;

public class Camera {
}
