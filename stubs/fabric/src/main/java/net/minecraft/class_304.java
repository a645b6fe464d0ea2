// Stand-in for Minecraft 1.20.1 KeyBinding (intermediary class_304): held state and counted presses; a stand-in.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> REGISTERED = new ArrayList<>();
    private final class_3675.class_307 type;
    private final int code;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.type = type;
        this.code = code;
    }

    public static void register(class_304 binding) { REGISTERED.add(binding); }

    // A press or release of a key or mouse button, as the keyboard and mouse handlers report it.
    public static void setKeyPressed(class_3675.class_307 type, int code, boolean down) {
        for (class_304 binding : REGISTERED) {
            if (binding.type != type || binding.code != code) continue;
            binding.pressed = down;
            if (down) binding.timesPressed++;
        }
    }

    public boolean method_1434() { return pressed; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1417(int keyCode, int scanCode) { return type == class_3675.class_307.field_1668 && code == keyCode; }

    public boolean method_1433(int button) { return type == class_3675.class_307.MOUSE && code == button; }
}
