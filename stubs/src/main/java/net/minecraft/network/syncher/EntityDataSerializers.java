// Stand-in for the host's EntityDataSerializers: only the members the mod calls, written from those callers.
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
