// Stand-in for the host's LevelRenderer: holds the targets the mod's accessor reads; rendering does nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;

public class LevelRenderer {
    private PostChain transparencyChain;
    private RenderTarget translucentTarget;
    private RenderTarget itemEntityTarget;
    private RenderTarget particlesTarget;
    private RenderTarget weatherTarget;
    private RenderTarget cloudsTarget;

    /** Packed full-bright light (sky 15, block 15): the stand-in has no light engine. */
    public static int getLightColor(BlockGetter level, BlockPos pos) { return 0xF000F0; }

    public void allChanged() {}
    public void needsUpdate() {}
}
