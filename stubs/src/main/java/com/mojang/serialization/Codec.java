// Stand-in for the host's Codec: only the members the mod calls, written from those callers.
package com.mojang.serialization;

public class Codec {
}
