// Stand-in for the host's RecordCodecBuilder: only the members the mod calls, written from those callers.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
