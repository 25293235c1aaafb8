package dev.belrirex.performancex.integrations;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The performancex placeholders, parsed through the PlaceholderAPI stand-in's /papi parse. */
class PerformanceXExpansionTest {

    private static final String PAPI = "PlaceholderAPI:2.11.6:me.clip.placeholderapi.PlaceholderAPIPlugin";

    @TempDir
    Path root;

    @Test
    void placeholdersResolveToHostAndModuleValues() throws Exception {
        Path configs = Files.createDirectories(root.resolve("plugins/PerformanceX/integrations/configs"));
        Files.writeString(configs.resolve("placeholderapi.yml"), "placeholders:\n  mspt: false\n");
        List<String> out = BukkitExampleHost.run(List.of(
                "/px enable monitor", "/px enable item-clear", "/px enable world-pregen",
                "join Alex world 0 64 0", "spawn ZOMBIE world 8 64 8 3",
                "/px pregen start world 20", "/px pregen pause", "tick 40",
                "/papi parse Alex %performancex_tps%|%performancex_entities%|%performancex_module_item-clear%"
                        + "|%performancex_module_mob-clear%|%performancex_integration_placeholderapi%"
                        + "|%performancex_pregen_progress%|%performancex_pregen_world%|%performancex_mspt%|%performancex_nope%",
                "/papi parse Bob %performancex_tps%"),
                "--root", root.toString(), "--plugin-installed", PAPI);
        assertTrue(out.contains("[LOG INFO] [PerformanceX] Integration active: placeholderapi (PlaceholderAPI)"));
        assertTrue(out.contains("[CONSOLE] 20.00|4|enabled|disabled|active|16.0|world|%performancex_mspt%|%performancex_nope%"),
                String.join("\n", out));
        assertTrue(out.contains("[CONSOLE] Failed to find player: Bob"));
    }
}
