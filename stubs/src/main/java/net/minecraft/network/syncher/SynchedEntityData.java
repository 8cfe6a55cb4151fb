// Stand-in for the host's SynchedEntityData: only the members the mod calls, written from those callers.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
