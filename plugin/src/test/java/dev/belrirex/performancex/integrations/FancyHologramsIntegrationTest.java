/*
 * Drives one scripted Bukkit host run with the hologram plug-in reported as installed by name,
 * version and main class, then checks the printed output. Placing the stats display lists a
 * hologram whose text counts one player. Removing it is confirmed and leaves the hologram list
 * empty, and both the bare display command and the help show the same usage line.
 */
package dev.belrirex.performancex.integrations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** perf-display places and removes its hologram through FancyHolograms when that plug-in is installed. */
class FancyHologramsIntegrationTest {

    @Test
    void displayPlaceAndRemoveGoThroughFancyHolograms() throws Exception {
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable monitor", "/px enable perf-display", "join Alex world 0 64 0", "op Alex",
                "as Alex /px display place stats", "tick 25", "/hologram list", "list entities world",
                "as Alex /px display remove stats", "/hologram list", "as Alex /px display", "/px help"),
                "--plugin-installed", "FancyHolograms:2.4.0:de.oliver.fancyholograms.FancyHolograms");
        // The hologram sits 1.5 above Alex's y of 64, hence 65.5, and its text counts Alex as the
        // one player; on failure the whole output is printed.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[CONSOLE]  px_stats @ world 0.0,65.5,0.0 [")
                && l.contains("<gray>Players  <white>1")), String.join("\n", out));
        assertTrue(out.contains("[HOST] 1 entity in world"));
        assertTrue(out.contains("[Alex] Hologram 'stats' removed."));
        assertTrue(out.contains("[CONSOLE] Holograms: 0"));
        assertTrue(out.contains("[Alex] Usage: /px display <place|remove|list> [name]"));
        assertTrue(out.contains("[CONSOLE]   │  /px display <place|remove|list> [name]"));
    }
}
