// Stand-in for Minecraft 1.20.1 BakedModel (intermediary class_1087): no quads, one particle sprite; a stand-in.
package net.minecraft;

import java.util.List;

public final class class_1087 {
    private final class_1058 particle;

    public class_1087(class_1058 particle) { this.particle = particle; }

    public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) { return List.of(); }

    public class_1058 method_4711() { return particle; }
}
