// Stand-in for Mojang's Window: framebuffer size and the GUI scale chosen from the option; a plain stand-in.
package com.mojang.blaze3d.platform;

public final class Window {
    private final int width;
    private final int height;
    private int guiScale = 1;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    // Largest scale up to the option (0 = as large as fits) that keeps at least 320 x 240 GUI pixels.
    public void setGuiScale(int option) {
        int scale = 1;
        while (scale != option && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        guiScale = scale;
    }

    public double getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }
}
