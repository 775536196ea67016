/* Stand-in host: not Mojang's code. The transform a frame is drawn with; the stand-in's camera
 * transform is the identity. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose = new Matrix4f();

        public Matrix4f m_252922_() { return pose; }
        public Matrix4f pose() { return m_252922_(); }
    }

    private final Pose last = new Pose();

    public Pose m_85850_() { return last; }
    public Pose last() { return m_85850_(); }
}
