// Stand-in for the host's BakedModel: only the members the mod calls.
package net.minecraft.client.resources.model;

public interface BakedModel {
    default boolean isGui3d() { return false; }
    default boolean usesBlockLight() { return false; }
    default boolean useAmbientOcclusion() { return false; }
}
