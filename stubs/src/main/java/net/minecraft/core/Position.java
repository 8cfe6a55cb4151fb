// Stand-in for the host's Position: only the members the mod calls, written from those callers.
package net.minecraft.core;

public interface Position {
    double x();
    double y();
    double z();
}
