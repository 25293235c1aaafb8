/*
 * Starts the Bukkit host in a temporary server root with named plug-ins reported as installed, and
 * checks how integrations are discovered. Each installed one is logged as active with its plug-in
 * name, the total is logged, and a per-category listing marks entries with a tick or a cross. The
 * second test writes the global config and one integration's own config before the run, so that
 * either can switch an installed integration off, each with its own log line.
 */
package dev.belrirex.performancex.integrations;

import static dev.belrirex.performancex.modules.BukkitModuleRun.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Integration discovery at the Bukkit start, with other plug-ins installed by name. */
class IntegrationDiscoveryTest {

    @TempDir
    Path server;

    /**
     * Each installed name becomes its own --plugin-installed flag after the --root pair, so any
     * number of plug-ins can be passed and none at all is also valid.
     */
    private List<String> run(List<String> lines, String... installed) throws Exception {
        List<String> args = new ArrayList<>(List.of("--root", server.toString()));
        for (String name : installed) { args.add("--plugin-installed"); args.add(name); }
        return BukkitExampleHost.run(lines, args.toArray(new String[0]));
    }

    @Test
    void installedPluginsAreActiveAndTheRestInactive() throws Exception {
        List<String> out = run(List.of("/px integrations sky", "/px integrations login"),
                "AFKPlus", "Slimefun", "SkinsRestorer", "nLogin", "DeathChest", "VentureChat");
        for (String active : List.of("afkplus (AFKPlus)", "slimefun (Slimefun)", "skinsrestorer (SkinsRestorer)",
                "nlogin (nLogin)", "deathchest (DeathChest)", "venturechat (VentureChat)")) {
            assertTrue(out.contains("[LOG INFO] [PerformanceX] Integration active: " + active), active);
        }
        // Six names were passed and all six map to integrations, so the summary must say 6.
        assertTrue(out.contains("[LOG INFO] [PerformanceX] Integrations: 6 active"));

        // None of the installed plug-ins falls under sky, so its listing must hold only crosses;
        // login mixes the active nlogin with an absent one.
        List<String> sky = answer(out, "/px integrations sky", 1);
        assertTrue(sky.contains("[CONSOLE]   ✗ skywarsreloaded"));
        assertFalse(sky.stream().anyMatch(l -> l.contains("✔")));
        List<String> login = answer(out, "/px integrations login", 1);
        assertTrue(login.contains("[CONSOLE]   ✔ nlogin"));
        assertTrue(login.contains("[CONSOLE]   ✗ securelogin"));
    }

    @Test
    void switchedOffIntegrationsStayInactiveThoughInstalled() throws Exception {
        // The config files are written before run starts the host, so they are in place when
        // discovery reads them.
        Path data = server.resolve("plugins/PerformanceX");
        Files.createDirectories(data.resolve("integrations/configs"));
        Files.writeString(data.resolve("config.yml"), "integrations:\n  disabled: [nlogin]\n");
        Files.writeString(data.resolve("integrations/configs/afkplus.yml"), "enabled: false\n");
        List<String> out = run(List.of("/px integrations afk"), "AFKPlus", "nLogin");
        assertTrue(out.contains("[LOG INFO] [PerformanceX] Integration disabled by config: nlogin"));
        assertTrue(out.contains("[LOG INFO] [PerformanceX] Integration disabled by its config: afkplus"));
        // Only lines mentioning afk are kept; afkplus shows a cross although AFKPlus is installed,
        // because its own file sets enabled to false.
        assertEquals(List.of("[CONSOLE]   ✗ afkplus", "[CONSOLE]   ✗ antiafk", "[CONSOLE]   ✗ antiafkplus"),
                answer(out, "/px integrations afk", 1).stream().filter(l -> l.contains("afk")).toList());
    }
}
