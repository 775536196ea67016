/* Stand-in host: not Minecraft's code. The game's shaders. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

public class GameRenderer {
    /**
     * Made when the class loads; Minecraft loads its shaders on resource reload.
     */
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color", DefaultVertexFormat.POSITION_TEX_COLOR);
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color", DefaultVertexFormat.POSITION_COLOR);

    public static ShaderInstance m_172820_() { return POSITION_TEX_COLOR; }
    public static ShaderInstance getPositionTexColorShader() { return m_172820_(); }
    public static ShaderInstance getPositionColorShader() { return POSITION_COLOR; }
}
