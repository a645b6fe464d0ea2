// Stand-in for Minecraft 1.20.1 Random (intermediary class_5819); a stand-in.
package net.minecraft;

import java.util.Random;

public final class class_5819 {
    private final Random random;

    private class_5819(long seed) { random = new Random(seed); }

    public static class_5819 method_43049(long seed) { return new class_5819(seed); }

    public void method_43052(long seed) { random.setSeed(seed); }
}
