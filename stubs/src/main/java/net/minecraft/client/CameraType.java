// Stand-in for the host's CameraType: only the members the mod calls, written from those callers.
package net.minecraft.client;

public class CameraType {
}
