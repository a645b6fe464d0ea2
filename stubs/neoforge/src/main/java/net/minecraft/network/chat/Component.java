// Stand-in for Minecraft's Component/MutableComponent: literal or translated text; a plain stand-in.
package net.minecraft.network.chat;

import java.util.Arrays;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class Component {
    private final String literal;
    private final String key;
    private final Object[] args;

    private Component(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }

    public Component copy() { return new Component(literal, key, args.clone()); }
    /**
     * Ignores the style and returns this unchanged, unlike Minecraft, where withStyle adds the
     * formatting to the component.
     */
    public Component withStyle(ChatFormatting style) { return this; }

    public String getString() {
        if (literal != null) return literal;
        Object[] resolved = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : String.valueOf(a)).toArray();
        String pattern = Language.getInstance().getOrDefault(key);
        try {
            return String.format(pattern, resolved);
        } catch (RuntimeException badFormat) {
            return pattern;
        }
    }

    @Override public String toString() { return getString(); }
}
