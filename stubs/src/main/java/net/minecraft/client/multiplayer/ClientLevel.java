// Stand-in for the host's ClientLevel: only the members the mod calls, written from those callers.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
