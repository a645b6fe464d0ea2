// Stand-in for Minecraft 1.20.1 MatrixStack (intermediary class_4587), on JOML matrices; a stand-in.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class class_4587 {
    /**
     * Only position matrices are kept; Minecraft's entries also carry a normal matrix that
     * rotations and scales update.
     */
    private final Deque<Matrix4f> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new Matrix4f()); }

    public void method_22903() { stack.push(new Matrix4f(stack.peek())); }
    public void method_22909() { stack.pop(); }
    public void method_22905(float x, float y, float z) { stack.peek().scale(x, y, z); }
    public void method_46416(float x, float y, float z) { stack.peek().translate(x, y, z); }
    public void method_22904(double x, double y, double z) { stack.peek().translate((float) x, (float) y, (float) z); }
    public void method_34425(Matrix4f matrix) { stack.peek().mul(matrix); }
    public void method_22907(Quaternionf rotation) { stack.peek().rotate(rotation); }

    public Matrix4f top() { return stack.peek(); }
}
