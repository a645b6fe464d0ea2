// Stand-in for Minecraft 1.20.1 WorldSavePath (intermediary class_5218); a stand-in.
package net.minecraft;

public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    private final String relativePath;

    private class_5218(String relativePath) { this.relativePath = relativePath; }

    public String relativePath() { return relativePath; }
}
