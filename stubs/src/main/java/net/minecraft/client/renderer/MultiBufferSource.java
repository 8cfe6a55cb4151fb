// Stand-in for the host's MultiBufferSource: only the members the mod calls; buffers discard vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        public BufferSource() {}
        @Override public VertexConsumer getBuffer(RenderType type) { return VertexConsumer.NOOP; }
        public void endBatch() {}
        public void endBatch(RenderType type) {}
        public void endLastBatch() {}
    }

    static BufferSource immediate() { return new BufferSource(); }
}
