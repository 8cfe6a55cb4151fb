// Stand-in for the host's NeoForgeStreamCodecs: only the members the mod calls, written from those callers.
package net.neoforged.neoforge.network.codec;

public class NeoForgeStreamCodecs {
}
