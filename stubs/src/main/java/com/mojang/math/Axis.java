// Stand-in for the host's Axis: only the members the mod calls, written from those callers.
package com.mojang.math;

public class Axis {
}
