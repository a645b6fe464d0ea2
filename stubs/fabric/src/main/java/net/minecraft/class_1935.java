// Stand-in for Minecraft 1.20.1 ItemConvertible (intermediary class_1935); a stand-in.
package net.minecraft;

public interface class_1935 {
    class_1792 method_8389();
}
