/* Stand-in host: not Mojang's code. What a vertex holds, and how vertices make shapes. */
package com.mojang.blaze3d.vertex;

import java.util.List;

public record VertexFormat(String name, List<String> elements) {
    public enum Mode {
        LINES(2), TRIANGLES(3), QUADS(4);

        public final int primitiveLength;

        Mode(int n) { this.primitiveLength = n; }
    }

    @Override public String toString() { return name; }
}
