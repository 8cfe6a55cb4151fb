// Stand-in for the host's BakedModel: only the members the mod calls, written from those callers.
package net.minecraft.client.resources.model;

public class BakedModel {
}
