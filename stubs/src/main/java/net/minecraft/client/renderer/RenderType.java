// Stand-in for the host's RenderType: named tokens; drawing does nothing.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    public String name() { return name; }
    public ResourceLocation texture() { return texture; }
    @Override public String toString() { return name + (texture == null ? "" : "[" + texture + "]"); }

    /**
     * Each call builds a new token with no equals override, so two calls with one texture are
     * unequal; the game memoizes these per texture.
     */
    public static RenderType entityCutout(ResourceLocation tex) { return new RenderType("entity_cutout", tex); }
    public static RenderType entityCutoutNoCull(ResourceLocation tex) { return new RenderType("entity_cutout_no_cull", tex); }
    public static RenderType entityTranslucent(ResourceLocation tex) { return new RenderType("entity_translucent", tex); }
    public static RenderType entityTranslucentCull(ResourceLocation tex) { return new RenderType("entity_translucent_cull", tex); }
    public static RenderType entityTranslucentEmissive(ResourceLocation tex) { return new RenderType("entity_translucent_emissive", tex); }
    public static RenderType entitySolid(ResourceLocation tex) { return new RenderType("entity_solid", tex); }
    public static RenderType eyes(ResourceLocation tex) { return new RenderType("eyes", tex); }
    public static RenderType itemEntityTranslucentCull(ResourceLocation tex) { return new RenderType("item_entity_translucent_cull", tex); }
    public static RenderType lightning() { return new RenderType("lightning", null); }
    /**
     * A new token per call; the game returns one shared instance.
     */
    public static RenderType solid() { return new RenderType("solid", null); }
    public static RenderType cutout() { return new RenderType("cutout", null); }
    public static RenderType cutoutMipped() { return new RenderType("cutout_mipped", null); }
    public static RenderType translucent() { return new RenderType("translucent", null); }
    public static RenderType lines() { return new RenderType("lines", null); }
}
