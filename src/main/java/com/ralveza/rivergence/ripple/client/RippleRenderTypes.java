package com.ralveza.rivergence.ripple.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/** Render types for the water surfaces the ripples and shore waves draw. */
public final class RippleRenderTypes extends RenderType {
    /**
     * Position and colour quads, blended over the water and drawn after the translucent blocks;
     * seen from below too, and without depth writes so the surface never hides what lies under it.
     */
    public static final RenderType SURFACE = create("rivergence_water_surface",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1 << 18, false, true,
            CompositeState.builder()
                    .setShaderState(POSITION_COLOR_SHADER)
                    .setTransparencyState(TRANSLUCENT_TRANSPARENCY)
                    .setCullState(NO_CULL)
                    .setWriteMaskState(COLOR_WRITE)
                    .createCompositeState(false));

    // Only here to reach RenderType's state pieces; never constructed.
    private RippleRenderTypes() {
        super("rivergence_water_surface", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 0, false, true,
                () -> {}, () -> {});
    }
}
