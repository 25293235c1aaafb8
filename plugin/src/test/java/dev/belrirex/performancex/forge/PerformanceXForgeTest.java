package dev.belrirex.performancex.forge;

import examplehost.neoforge.NeoForgeExampleHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

/** The NeoForge start, run on the example host. */
class PerformanceXForgeTest extends ForgeHostTests {

    PerformanceXForgeTest() {
        super("NeoForge 1.21.1+", "NeoForge", "✔", "✘", "NeoForge", "[2 cobblestone]");
    }

    @Override
    List<String> host(Path game, Map<String, List<String>> mods, List<String> lines) throws Exception {
        return NeoForgeExampleHost.run(game, mods, lines);
    }
}
