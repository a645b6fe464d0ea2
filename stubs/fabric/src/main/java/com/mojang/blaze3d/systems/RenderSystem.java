// Stand-in for Mojang blaze3d RenderSystem; rendering is not rebuilt; a stand-in.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() { }

    public static void runAsFancy(Runnable action) { action.run(); }
}
