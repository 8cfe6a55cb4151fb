// Stand-in for the host's I18n: only the members the mod calls, written from those callers.
package net.minecraft.client.resources.language;

public class I18n {
}
