/*
 * Runs the NeoForge stand-in game in a JVM of its own, with the mixin agent this test JVM got from
 * surefire, and feeds it commands one batch at a time.
 */
package ixvavia.neoforge;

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
                "standin.neoforge.Game", "--world", world.toString()));
        command.addAll(List.of(options));
        return new GameSession(new ProcessBuilder(command).redirectErrorStream(true).start());
    }

    /** Sends the commands and returns what the game printed for them; a failed command or a missed widget fails the test. */
    String run(String... commands) {
        String mark = "# batch " + ++batches;
        StringBuilder printed = new StringBuilder();
        try {
            for (String command : commands) input.write(command + "\n");
            input.write(mark + "\n");
            input.flush();
            for (String line; (line = output.readLine()) != null; ) {
                if (line.startsWith("error: ") || line.startsWith("no widget labelled ")) throw new AssertionError(line + " after\n" + printed);
                if (line.equals("> " + mark)) return printed.toString();
                printed.append(line).append('\n');
            }
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
        throw new IllegalStateException("The game ended early:\n" + printed);
    }

    /** The full status line, read from its tooltip with the mouse over it (catalogue page, default GUI scale). */
    String status() {
        String screen = run("click 80 248", "screen");
        int at = screen.lastIndexOf("text [tooltip] ");
        return at < 0 ? "" : screen.substring(at + 15, screen.indexOf('\n', at));
    }

    @Override
    public void close() throws Exception {
        input.write("quit\n");
        input.flush();
        if (!process.waitFor(30, TimeUnit.SECONDS)) process.destroyForcibly();
    }
}
