// Stand-in for the host's IEntityWithComplexSpawn: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.entity;

public interface IEntityWithComplexSpawn {
}
