// Stand-in for Minecraft's MultiBufferSource: only the members dratavia calls. Buffers take
// vertices and draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NOTHING = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) { return NOTHING; }

        public void endBatch() {}
    }
}
