// Stand-in for Mojang's PoseStack, tracking only 2D scale and translation; a plain stand-in.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {1, 1, 0, 0};

    public void pushPose() { stack.push(pose.clone()); }
    public void popPose() { pose = stack.pop(); }
    /**
     * The z factor is ignored here; Minecraft's PoseStack also scales along z.
     */
    public void scale(float x, float y, float z) { pose[0] *= x; pose[1] *= y; }
    public void translate(float x, float y, float z) { pose[2] += x * pose[0]; pose[3] += y * pose[1]; }

    public double screenX(double x) { return pose[2] + x * pose[0]; }
    public double screenY(double y) { return pose[3] + y * pose[1]; }
}
