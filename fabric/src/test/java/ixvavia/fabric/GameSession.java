/*
 * Runs the Fabric stand-in game in a JVM of its own, with the mixin agent this test JVM got from
 * surefire, and feeds it commands one batch at a time.
 */
package ixvavia.fabric;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GameSession implements AutoCloseable {
    private final Process process;
    private final Writer input;
    private final BufferedReader output;
    private int batches;
    final String startup;

    private GameSession(Process process) {
        this.process = process;
        this.input = process.outputWriter(StandardCharsets.UTF_8);
        this.output = process.inputReader(StandardCharsets.UTF_8);
        this.startup = run();
    }

    static GameSession start(Path world, String... options) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(command::add);
        command.addAll(List.of("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "standin.fabric.Game", "--world", world.toString()));
        command.addAll(List.of(options));
        return new GameSession(new ProcessBuilder(command).redirectErrorStream(true).start());
    }

    /** Sends the commands and returns what the game printed for them. */
    String run(String... commands) {
        String mark = "# batch " + ++batches;
        StringBuilder printed = new StringBuilder();
        try {
            for (String command : commands) input.write(command + "\n");
            input.write(mark + "\n");
            input.flush();
            for (String line; (line = output.readLine()) != null; ) {
                if (line.equals("> " + mark)) return printed.toString();
                printed.append(line).append('\n');
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        throw new IllegalStateException("The game ended early:\n" + printed);
    }

    /** Clicks the grid cell the last frame drew this item in. */
    String clickItem(String id) {
        Matcher at = Pattern.compile("item: " + Pattern.quote(id) + " at (\\d+),(\\d+)").matcher(run("screen"));
        assertTrue(at.find(), id + " is not drawn");
        return run("click " + at.group(1) + " " + at.group(2));
    }

    /** Types into the focused field after clearing up to 12 characters. */
    String retype(String text) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 12; i++) keys.add("key 259");
        keys.add("type " + text);
        return run(keys.toArray(String[]::new));
    }

    /** The full status line, read from its tooltip with the mouse over it (catalogue page, default GUI scale). */
    String status() {
        String screen = run("click 60 215", "screen");
        int at = screen.lastIndexOf("tooltip: ");
        return at < 0 ? "" : screen.substring(at + 9, screen.indexOf('\n', at));
    }

    @Override
    public void close() throws Exception {
        input.write("quit\n");
        input.flush();
        if (!process.waitFor(30, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
