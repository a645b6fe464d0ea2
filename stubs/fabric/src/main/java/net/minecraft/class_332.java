// Stand-in for Minecraft 1.20.1 DrawContext (intermediary class_332): draws nothing, records text, items, widgets and entities of the frame; a stand-in.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.joml.Vector3f;

public final class class_332 {
    public record Widget(String kind, String label, String shown, boolean active, boolean focused, int x, int y, int width, int height) { }

    private static class_332 current;
    private final class_4587 matrices = new class_4587();
    private final class_4597 vertexConsumers = new class_4597();
    public final List<String> lines = new ArrayList<>();
    public final List<Widget> widgets = new ArrayList<>();

    public class_332() { current = this; }

    public static class_332 current() { return current; }

    public class_4587 method_51448() { return matrices; }
    public class_4597 method_51450() { return vertexConsumers; }
    public void method_51452() { }
    /**
     * Fills, scissor changes and the draw flush are empty in this stub, where Minecraft draws to
     * the screen.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) { }
    public void method_44379(int x1, int y1, int x2, int y2) { }
    public void method_44380() { }

    public int method_25303(class_327 renderer, String text, int x, int y, int color) {
        // The text is recorded, not drawn, and the colour is ignored; the returned end x assumes 6
        // px per character.
        lines.add("text: " + text);
        return x + text.length() * 6;
    }

    public int method_27535(class_327 renderer, class_2561 text, int x, int y, int color) { return method_25303(renderer, text.getString(), x, y, color); }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) { method_25303(renderer, text.getString(), centerX, y, color); }

    /**
     * Tooltips are recorded at once, where Minecraft queues them to draw after the rest of the
     * frame.
     */
    public void method_51438(class_327 renderer, class_2561 text, int x, int y) { lines.add("tooltip: " + text.getString()); }

    public void method_51434(class_327 renderer, List<class_2561> text, int x, int y) {
        lines.add("tooltip: " + text.stream().map(class_2561::getString).collect(Collectors.joining(" | ")));
    }

    // drawItem: records the item and the screen point at the centre of its 16 px square.
    public void method_51427(class_1799 stack, int x, int y) {
        Vector3f centre = toScreen(x + 8, y + 8);
        lines.add("item: " + class_7923.field_41178.method_10221(stack.method_7909()) + " at " + Math.round(centre.x) + "," + Math.round(centre.y));
    }

    public void record(String line) { lines.add(line); }

    public void widget(String kind, String label, String shown, boolean active, boolean focused, int x, int y, int width, int height) {
        Vector3f from = toScreen(x, y), to = toScreen(x + width, y + height);
        widgets.add(new Widget(kind, label, shown, active, focused, Math.round(from.x), Math.round(from.y),
                Math.round(to.x - from.x), Math.round(to.y - from.y)));
    }

    private Vector3f toScreen(float x, float y) { return matrices.top().transformPosition(x, y, 0, new Vector3f()); }
}
