/* Stand-in host: not Minecraft's code. Buffers by render type; a batch is drawn when it is ended. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);


    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Unlike Minecraft, which draws a previous type's batch when a type without a fixed
            // buffer is asked for, this stub keeps each type's builder open until that type's
            // batch is ended.
            return building.computeIfAbsent(type, t -> {
                BufferBuilder b = new BufferBuilder(t.bufferSize());
                b.begin(t.mode(), t.format());
                return b;
            });
        }

        /** Draws the type's batch with the type's render state, then clears the state again. */
        public void m_109912_(RenderType type) {
            BufferBuilder b = building.remove(type);
            if (b == null) return;
            BufferBuilder.RenderedBuffer done = b.end();
            if (done.isEmpty()) {
                done.release();
                return;
            }
            type.setupRenderState();
            RenderSystem.drawing(type.toString());
            BufferUploader.drawWithShader(done);
            RenderSystem.drawing("immediate");
            type.clearRenderState();
        }
        public void endBatch(RenderType type) { m_109912_(type); }

        public void endBatch() { for (RenderType t : List.copyOf(building.keySet())) m_109912_(t); }
    }
}
