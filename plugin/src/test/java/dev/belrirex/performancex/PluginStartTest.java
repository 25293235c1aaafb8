/*
 * Drives the Bukkit start of the plug-in on the example host, feeding it console and player lines
 * and checking its log and replies. Each run starts a fresh host whose root is the test's
 * temporary server folder. Runs within one test share that folder, so what one start writes to
 * plugins/PerformanceX is read by the next. Written files are checked by loading them back with
 * Bukkit's YamlConfiguration.
 */
package dev.belrirex.performancex;

import static dev.belrirex.performancex.modules.BukkitModuleRun.answer;
import static dev.belrirex.performancex.modules.BukkitModuleRun.anyStartsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Bukkit start: onEnable, the /px commands of the plug-in itself, onDisable. */
class PluginStartTest {

    /**
     * JUnit gives each test method a new empty folder, so no test sees another's config.yml or
     * module files.
     */
    @TempDir
    Path server;

    /**
     * Passes the lines as the host's input in order and points --root at the temporary folder; the
     * returned list is every line the host printed.
     */
    private List<String> run(String... lines) throws Exception {
        return BukkitExampleHost.run(List.of(lines), "--root", server.toString());
    }

    /**
     * Resolves a path under the plug-in's data folder; an empty name gives the folder itself.
     */
    private File dataFile(String name) {
        return server.resolve("plugins/PerformanceX/" + name).toFile();
    }

    @Test
    void startsAnswersPxAndSaysGoodbye() throws Exception {
        List<String> out = run("/px");
        assertTrue(out.contains("[LOG INFO] [PerformanceX]   PerformanceX v1.0.0"));
        assertTrue(anyStartsWith(out, "[LOG INFO] [PerformanceX] Platform: PAPER"));
        assertTrue(anyStartsWith(out, "[LOG INFO] [PerformanceX] Ready! ("));
        // Reads what answer returns for the bare /px line: the version heading first, then the
        // module count.
        List<String> px = answer(out, "/px", 1);
        assertEquals("[CONSOLE] PerformanceX v1.0.0", px.get(0));
        assertTrue(anyStartsWith(px, "[CONSOLE] Modules: 0/"));
        assertTrue(out.contains("[LOG INFO] [PerformanceX] PerformanceX disabled. Goodbye!"));
    }

    @Test
    void moduleSwitchesAreSavedAndReadAtTheNextStart() throws Exception {
        List<String> first = run("/px enable status");
        assertEquals(List.of("[LOG INFO] [PerformanceX]   + Status", "[CONSOLE] [PX] Module status enabled."),
                answer(first, "/px enable status", 1));
        // The switch is persisted at once, so the file holds modules.status true even before the
        // host shuts down.
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("modules.status"));

        List<String> second = run("/px disable status");
        // This second start reads the saved switch, so one module is already on when it logs its
        // module count.
        assertTrue(anyStartsWith(second, "[LOG INFO] [PerformanceX] Modules: 1/"));
        assertEquals(List.of("[CONSOLE] [PX] Module status disabled."), answer(second, "/px disable status", 1));
        // The default of true makes the check fail if the key is missing, not only if it is true.
        assertEquals(false, YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("modules.status", true));
    }

    @Test
    void timerWritesTheModuleFileAndRefusesBadSeconds() throws Exception {
        List<String> out = run("/px timer item DIAMOND 120", "/px timer item DIAMOND abc",
                "/px timer item DIAMOND 0", "/px timer mob ZOMBIE");
        // The type is written lower-cased, both in the reply and as the key under overrides.
        assertTrue(answer(out, "/px timer item DIAMOND 120", 1).contains("[CONSOLE] [PX] Despawn timer for item diamond set to 120s."));
        assertEquals(120, YamlConfiguration.loadConfiguration(dataFile("modules/item-despawn.yml"))
                .getInt("overrides.diamond.duration_seconds"));
        assertEquals(List.of("[CONSOLE] [PX] Seconds must be a whole number."), answer(out, "/px timer item DIAMOND abc", 1));
        assertEquals(List.of("[CONSOLE] [PX] Seconds must be greater than zero."), answer(out, "/px timer item DIAMOND 0", 1));
        // A missing seconds argument gets the usage line instead of a number error.
        assertEquals(List.of("[CONSOLE] [PX] Usage: /px timer <item|mob> <type> <seconds>"), answer(out, "/px timer mob ZOMBIE", 1));
    }

    @Test
    void unknownOrUnpermittedCommandsAreRefused() throws Exception {
        // Steve joins without operator rights, so his reload is refused while the same command
        // from the console goes through.
        List<String> out = run("/px nosuch", "join Steve", "as Steve /px reload", "/px reload nosuch", "/px reload");
        assertEquals(List.of("[CONSOLE] [PX] Unknown subcommand. Type /px help for the list."), answer(out, "/px nosuch", 1));
        assertEquals(List.of("[Steve] [PX] You do not have permission to do that."), answer(out, "as Steve /px reload", 1));
        assertEquals(List.of("[CONSOLE] [PX] Unknown module: nosuch. See /px modules."), answer(out, "/px reload nosuch", 1));
        assertEquals(List.of("[CONSOLE] [PX] Configuration, messages and modules reloaded."), answer(out, "/px reload", 1));
    }

    @Test
    void theOwnersMessagesFileIsKeptAndAMissingKeyIsSentAsItIs() throws Exception {
        // The folder must exist before writeString, which does not create parent directories.
        Files.createDirectories(dataFile("").toPath());
        Files.writeString(dataFile("messages.yml").toPath(), "command:\n  unknown: '<red>No such command'\n");
        List<String> out = run("/px nosuch", "/px reload nosuch");
        // The owner's file is kept rather than replaced by the bundled one, and its colour tag is
        // stripped in the console text.
        assertEquals(List.of("[CONSOLE] No such command"), answer(out, "/px nosuch", 1));
        // The owner's file has no reload-unknown key, and the key path itself is sent as the
        // reply.
        assertEquals(List.of("[CONSOLE] command.reload-unknown"), answer(out, "/px reload nosuch", 1));
    }
}
