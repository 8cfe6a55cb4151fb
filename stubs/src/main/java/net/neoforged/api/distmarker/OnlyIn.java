// Stand-in for the host's OnlyIn: only the members the mod calls, written from those callers.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
