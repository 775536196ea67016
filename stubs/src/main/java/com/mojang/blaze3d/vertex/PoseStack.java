/* Stand-in host: not Mojang's code. A stack of transforms; the top is the current pose. */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f m_252922_() { return pose; }
        public Matrix4f pose() { return m_252922_(); }
        public Matrix3f normal() { return normal; }
    }

    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() { stack.push(new Pose(new Matrix4f(), new Matrix3f())); }

    public Pose m_85850_() { return stack.peek(); }
    public Pose last() { return m_85850_(); }

    public void pushPose() { stack.push(new Pose(new Matrix4f(last().pose), new Matrix3f(last().normal))); }
    public void popPose() { stack.pop(); }
}
