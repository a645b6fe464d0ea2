// Stand-in for Minecraft 1.20.1 MinecraftServer (the integrated server); a stand-in.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import net.minecraft.class_3218;
import net.minecraft.class_5218;

public class MinecraftServer implements Executor {
    private final Path worldDirectory;
    private final Deque<Runnable> tasks = new ArrayDeque<>();
    public final class_3218 overworld = new class_3218("minecraft:overworld");
    public final class_3218 nether = new class_3218("minecraft:the_nether");

    public MinecraftServer(Path worldDirectory) { this.worldDirectory = worldDirectory; }

    public Path method_27050(class_5218 savePath) { return worldDirectory.resolve(savePath.relativePath()).normalize(); }

    /**
     * Always queues; the real server runs a task at once when called from its own thread.
     */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    public boolean hasTasks() { return !tasks.isEmpty(); }

    // Runs the queued server-thread work.
    public void runTasks() { while (!tasks.isEmpty()) tasks.poll().run(); }
}
