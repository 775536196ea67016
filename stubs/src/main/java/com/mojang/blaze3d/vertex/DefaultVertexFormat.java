/* Stand-in host: not Mojang's code. The vertex formats the mod draws with. */
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    private DefaultVertexFormat() {}

    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color", List.of("position", "uv", "color"));
    public static final VertexFormat POSITION_TEX_COLOR = f_85819_;
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", List.of("position", "color"));
}
