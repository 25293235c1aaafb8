package dev.belrirex.performancex.forge;

import examplehost.forge.LegacyForgeExampleHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** The legacy Forge start, run on the example host (it has no block-drops event, so drops stay apart). */
class PerformanceXLegacyForgeTest extends ForgeHostTests {

    PerformanceXLegacyForgeTest() {
        super("MinecraftForge 1.20.1", "MinecraftForge", "+", "-", "Forge Legacy", "[1 cobblestone, 1 cobblestone]");
    }

    @Override
    List<String> host(Path game, Map<String, List<String>> mods, List<String> lines) throws Exception {
        return LegacyForgeExampleHost.run(game, mods, lines);
    }
}
