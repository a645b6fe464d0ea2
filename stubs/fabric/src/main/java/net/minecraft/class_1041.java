// Stand-in for Minecraft 1.20.1 Window (intermediary class_1041): framebuffer size and GUI scale; a stand-in.
package net.minecraft;

public final class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final int scaleFactor;

    public class_1041(int framebufferWidth, int framebufferHeight, int guiScale) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        // The automatic scale is capped at 4 here, while vanilla has no cap.
        int auto = 1;
        while (auto < 4 && framebufferWidth / (auto + 1) >= 320 && framebufferHeight / (auto + 1) >= 240) auto++;
        this.scaleFactor = guiScale <= 0 ? auto : Math.min(guiScale, auto);
    }

    public double method_4495() { return scaleFactor; }
    public int method_4486() { return (framebufferWidth + scaleFactor - 1) / scaleFactor; }
    public int method_4502() { return (framebufferHeight + scaleFactor - 1) / scaleFactor; }
}
