// Stand-in for Minecraft's KeyMapping (with NeoForge's isActiveAndMatches): bound key, held state and counted presses; a plain stand-in.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.key = type.getOrCreate(code);
    }

    public static void register(KeyMapping mapping) { ALL.add(mapping); }

    // A press or release of a key while no screen is open.
    public static void set(InputConstants.Key key, boolean pressed) {
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                if (pressed && !mapping.down) mapping.clickCount++;
                mapping.down = pressed;
            }
        }
    }

    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(int keyCode, int scanCode) {
        return key.type() == InputConstants.Type.KEYSYM ? key.value() == keyCode : key.value() == scanCode;
    }

    public boolean matchesMouse(int button) { return key.type() == InputConstants.Type.MOUSE && key.value() == button; }

    public boolean isActiveAndMatches(InputConstants.Key pressed) { return key.equals(pressed); }
}
