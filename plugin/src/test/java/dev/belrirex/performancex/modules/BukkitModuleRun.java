package dev.belrirex.performancex.modules;

import examplehost.bukkit.BukkitExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in on the Bukkit example host, with module settings written to its data folder first. */
public abstract class BukkitModuleRun {

    @TempDir
    Path server;

    void moduleConfig(String id, String yaml) throws Exception {
        Path file = server.resolve("plugins/PerformanceX/modules/" + id + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    List<String> run(String... lines) throws Exception {
        return BukkitExampleHost.run(List.of(lines), "--root", server.toString());
    }

    /**
     * What was printed after the given occurrence (from 1) of an input line, up to the next input line or the
     * server's stop.
     */
    public static List<String> answer(List<String> out, String input, int occurrence) {
        List<String> lines = new ArrayList<>();
        int seen = 0;
        boolean inside = false;
        for (String line : out) {
            if (line.startsWith("[INPUT] ") || line.equals("[LOG INFO] Stopping server")) {
                inside = line.equals("[INPUT] " + input) && ++seen == occurrence;
                continue;
            }
            if (inside) lines.add(line);
        }
        return lines;
    }

    public static boolean anyStartsWith(List<String> lines, String prefix) {
        return lines.stream().anyMatch(l -> l.startsWith(prefix));
    }

    static long count(List<String> lines, String text) {
        return lines.stream().filter(l -> l.contains(text)).count();
    }
}
