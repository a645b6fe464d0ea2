// Stand-in for Minecraft 1.20.1 MinecraftClient (intermediary class_310); a stand-in.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

public final class class_310 implements Executor {
    private static class_310 instance;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window;
    private final class_1092 modelManager = new class_1092();
    private final class_918 itemRenderer = new class_918();
    private final class_898 entityRenderDispatcher = new class_898();
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    private class_634 networkHandler;

    public class_310(int guiScale) {
        field_1690 = new class_315(guiScale);
        // The window is always 1280 by 720 before scaling, where Minecraft uses the size of the
        // real window.
        window = new class_1041(1280, 720, guiScale);
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    // setScreen: the new screen is initialised at the window's scaled size.
    public void method_1507(class_437 screen) {
        // The old screen gets no removed call, and null just clears the screen, where Minecraft
        // opens the title or death screen in that case.
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
    }

    public class_634 method_1562() { return networkHandler; }
    public void setNetworkHandler(class_634 handler) { networkHandler = handler; }
    public class_1041 method_22683() { return window; }
    public class_1092 method_1554() { return modelManager; }
    public class_918 method_1480() { return itemRenderer; }
    public class_898 method_1561() { return entityRenderDispatcher; }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public boolean hasTasks() { return !tasks.isEmpty(); }

    public void runTasks() { while (!tasks.isEmpty()) tasks.poll().run(); }
}
