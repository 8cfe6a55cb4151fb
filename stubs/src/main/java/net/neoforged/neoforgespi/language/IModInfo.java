// Stand-in for the host's IModInfo: what the loader knows of one loaded mod.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();
}
