/*
 * Checks update-checker and auto-updater against a local ModrinthApiStandIn that serves versions
 * from a directory tree. modrinth() writes one jar for each version under the project directory,
 * starts the server on a free port, and points both modules' api_url at it. It must run before
 * run, because run reads those configs. The installed version is read from the plugin.yml on the
 * test classpath, so the tests follow whatever version the build declares.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.modrinth.ModrinthApiStandIn;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** update-checker and auto-updater against the Modrinth API stand-in on 127.0.0.1. */
class UpdateModulesTest extends BukkitModuleRun {

    private static final String NOTICE = "[CONSOLE] [!] Update available: v";

    /** The project's versions on the stand-in, each with one jar. */
    private ModrinthApiStandIn modrinth(Path data, String... versions) throws Exception {
        for (String v : versions) {
            // The layout is data/<project id>/<version>/PerformanceX-<version>.jar. The jar body
            // "jar <version>" lets the staged file be recognised later.
            Path dir = Files.createDirectories(data.resolve("3mt5csmO").resolve(v));
            Files.writeString(dir.resolve("PerformanceX-" + v + ".jar"), "jar " + v);
        }
        // Port 0 lets the server pick a free port, and apiUrl() reports the address that was
        // bound.
        ModrinthApiStandIn api = ModrinthApiStandIn.start(data.toFile(), 0);
        moduleConfig("update-checker", "api_url: " + api.apiUrl() + "\n");
        moduleConfig("auto-updater", "api_url: " + api.apiUrl() + "\n");
        return api;
    }

    private static String currentVersion() throws Exception {
        try (InputStream yml = UpdateModulesTest.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            String text = new String(yml.readAllBytes(), StandardCharsets.UTF_8);
            // Uses the first line starting with "version:", drops those 8 characters, trims the
            // rest and removes single quotes. For example, "version: '1.2.3'" gives 1.2.3.
            return text.lines().filter(l -> l.startsWith("version:")).findFirst().orElseThrow().substring(8).trim().replace("'", "");
        }
    }

    @Test
    void versionShowsTheNoticeOnlyWhenModrinthHasANewerVersion() throws Exception {
        List<String> out;
        // The newer and same cases use separate data directories, so the second server does not
        // also list 99.0.0.
        try (ModrinthApiStandIn api = modrinth(server.resolve("newer"), currentVersion(), "99.0.0")) {
            out = run("/px enable update-checker", "tick 2", "/px version");
        }
        assertTrue(answer(out, "/px version", 1).contains(NOTICE + "99.0.0 → https://modrinth.com/plugin/3mt5csmO"));
        // With only the current version published, the notice must not appear at all.
        try (ModrinthApiStandIn api = modrinth(server.resolve("same"), currentVersion())) {
            out = run("/px enable update-checker", "tick 2", "/px version");
        }
        assertEquals(0, count(out, NOTICE));
    }

    @Test
    void theAutoUpdaterStagesTheNewJarInTheUpdateFolder() throws Exception {
        List<String> out;
        try (ModrinthApiStandIn api = modrinth(server.resolve("modrinth"), currentVersion(), "99.0.0")) {
            // Steve runs the check, the console applies it, and "tick 2" gives the download time
            // to finish before "/px update" shows the status.
            out = run("/px enable auto-updater", "join Steve", "op Steve", "as Steve /px update check", "/px update apply", "tick 2", "/px update");
        }
        assertTrue(answer(out, "as Steve /px update check", 1).contains("[Steve] [AutoUpdater] v99.0.0 is available. Run /px update apply to download."));
        // The staged file's content must be the body written by modrinth() for 99.0.0, which shows
        // the jar was downloaded from the server.
        assertEquals("jar 99.0.0", Files.readString(server.resolve("plugins/update/PerformanceX-99.0.0.jar")));
        assertTrue(answer(out, "/px update", 1).contains("[CONSOLE]  Status           v99.0.0 staged — restart to apply"));
    }
}
