/* Stand-in host: not Minecraft's code. A kind of mesh batched by the buffer source: its vertex
 * format, shape and the render state it is drawn with. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    protected RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                         boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    public VertexFormat format() { return format; }
    public VertexFormat.Mode mode() { return mode; }
    public int bufferSize() { return bufferSize; }

    /** A render type made of the composite state's pieces. */
    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                    boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // sortOnUpload is ignored, so quads are never sorted before drawing here, unlike
        // Minecraft.
        return new RenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                () -> state.shards.forEach(RenderStateShard::setupRenderState),
                () -> state.shards.forEach(RenderStateShard::clearRenderState)) {};
    }

    public static final class CompositeState {
        final List<RenderStateShard> shards;

        CompositeState(List<RenderStateShard> shards) { this.shards = shards; }

        public static CompositeStateBuilder builder() { return new CompositeStateBuilder(); }

        public static final class CompositeStateBuilder {
            private final List<RenderStateShard> shards = new ArrayList<>();

            public CompositeStateBuilder setShaderState(ShaderStateShard s) { shards.add(s); return this; }
            public CompositeStateBuilder setTransparencyState(TransparencyStateShard s) { shards.add(s); return this; }
            public CompositeStateBuilder setCullState(CullStateShard s) { shards.add(s); return this; }
            public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard s) { shards.add(s); return this; }
            /**
             * Shards apply in the order they were set, and unset kinds are left out. Minecraft's
             * composite state applies every kind in a fixed order, using a default shard for each
             * kind not set.
             */
            public CompositeState createCompositeState(boolean outline) { return new CompositeState(List.copyOf(shards)); }
        }
    }
}
