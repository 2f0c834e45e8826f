// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource: vertex buffers by render type (they keep nothing).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType renderType);

    class BufferSource implements MultiBufferSource {
        private final BufferBuilder buffer = new BufferBuilder();

        public BufferSource() {
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return buffer;
        }

        public void m_109911_() {
        }
    }
}
