// Stand-in for Minecraft's MultiBufferSource: only the members dratavia calls. Buffers take
// vertices and draw nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NOTHING = new VertexConsumer() {};
        private MultiBufferSource into;

        @Override
        public VertexConsumer getBuffer(RenderType type) { return into == null ? NOTHING : into.getBuffer(type); }

        /** The stand-in draws nothing; a test may have the frames' vertices go to buffers of its own (null: none). */
        public void drawInto(MultiBufferSource buffers) { into = buffers; }

        public void endBatch() {}
    }
}
