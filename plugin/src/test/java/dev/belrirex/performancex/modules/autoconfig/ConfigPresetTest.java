/*
 * Applies the SKYBLOCK preset of auto-config through run and confirm, then reloads hopper-limiter.
 * Its info output must show the preset's 12-tick transfer interval and 48 hoppers per chunk.
 */
package dev.belrirex.performancex.modules.autoconfig;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An applied auto-config preset is read by the modules it targets. */
class ConfigPresetTest {

    @TempDir
    Path root;

    @Test
    void appliedPresetIsUsedByTheHopperLimiter() throws Exception {
        Path modules = Files.createDirectories(root.resolve("plugins/PerformanceX/modules"));
        // The category is fixed in the module file so that the run picks this preset.
        Files.writeString(modules.resolve("auto-config.yml"), "category: SKYBLOCK\n");
        // The reload comes after confirm so that hopper-limiter reads the settings the preset
        // wrote.
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable auto-config", "/px enable hopper-limiter",
                "/px autoconfig run", "/px autoconfig confirm", "/px reload hopper-limiter", "/px hoppers info"),
                "--root", root.toString());
        assertTrue(out.contains("[CONSOLE]  Transfer interval     12 ticks (vanilla = 8)"), String.join("\n", out));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[CONSOLE]  Max hoppers/chunk     48")));
    }
}
