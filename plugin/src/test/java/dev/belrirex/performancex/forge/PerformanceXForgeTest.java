package dev.belrirex.performancex.forge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.neoforge.NeoForgeExampleHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The NeoForge start, run on the example host. */
class PerformanceXForgeTest extends ForgeHostTests {

    PerformanceXForgeTest() {
        super("NeoForge 1.21.1+", "NeoForge", "✔", "✘", "NeoForge", "[2 cobblestone]");
    }

    @Override
    List<String> host(Path game, Map<String, List<String>> mods, List<String> lines) throws Exception {
        return NeoForgeExampleHost.run(game, mods, lines);
    }

    /** The tier nearest above the TPS applies: at 8 the 10-TPS tier (skip 80 %), at 12 the 15-TPS tier (skip 50 %). */
    @Test
    void spawnTickOptimizerAppliesTheTierNearestAboveTheTps() throws Exception {
        assertTrue(zombiesSpawnedAt(8) < 140);
        int at12 = zombiesSpawnedAt(12);
        assertTrue(at12 > 140 && at12 < 250, at12 + "/400");
    }

    /** A mod installed without the class its integration looks for (another version of it) leaves that integration off. */
    @Test
    void integrationWhoseModClassIsAbsentStaysOff() throws Exception {
        List<String> out = host(game, Map.of("create", List.of("com.simibubi.create.content.contraptions.AbstractContraptionEntity"),
                "yungsextras", List.of("com.yungnickyoung.minecraft.yungsextras.OtherVersion")), List.of("/px"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] WARN PerformanceX/Integrations Integration failed to load: yungsextras")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] INFO PerformanceX Integrations: 1/")), "only create is active");
    }

    private int zombiesSpawnedAt(int tps) throws Exception {
        List<String> out = host(game, Map.of(), List.of("write config/performancex/config.yml modules: {spawn-tick-optimizer: true}",
                "write config/performancex/modules/spawn-tick-optimizer.yml {check_interval_ticks: 5}",
                "tickrate " + tps, "tick 6", "spawn zombie 0 64 0 400"));
        String line = out.stream().filter(l -> l.endsWith("/400 zombie spawned")).findFirst().orElseThrow();
        return Integer.parseInt(line.substring("[host] ".length(), line.indexOf('/')));
    }
}
