// Stand-in for the host's ModConfig: a config spec registered by a mod, with its side.
package net.neoforged.fml.config;

/**
 * Only Type is kept; the host's class also holds the spec and file name.
 */
public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }
}
