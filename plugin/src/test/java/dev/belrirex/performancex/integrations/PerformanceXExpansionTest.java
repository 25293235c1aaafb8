/*
 * Resolves the performancex placeholders through /papi parse on the Bukkit host with the
 * placeholder plug-in reported as installed. The first test checks one line of host, module,
 * integration and pregen values. It also checks that a placeholder switched off in the
 * integration's config and an unknown one come back unchanged, and that parsing for a name that
 * never joined fails. The second writes module configs, lets the modules sweep, and parses the
 * same line twice to compare limited mobs, stack count and budget usage against MSPT.
 */
package dev.belrirex.performancex.integrations;

import static dev.belrirex.performancex.modules.BukkitModuleRun.answer;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
        // mspt: false switches just that placeholder off, so %performancex_mspt% is expected back
        // as literal text in the parsed line.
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
        // In order: TPS 20.00, 4 entities (Alex plus the three zombies spawned at 8,8), item-clear
        // enabled, mob-clear never enabled, the integration active, pregen progress 16.0, its
        // world, then the two unresolved placeholders verbatim.
        assertTrue(out.contains("[CONSOLE] 20.00|4|enabled|disabled|active|16.0|world|%performancex_mspt%|%performancex_nope%"),
                String.join("\n", out));
        // Bob never joined, so parsing for him must fail instead of resolving.
        assertTrue(out.contains("[CONSOLE] Failed to find player: Bob"));
    }

    /** Mobs below full AI, stacks (not the mobs in them) and MSPT as a share of budget_ms, each read twice. */
    @Test
    void limitedMobsStacksAndBudgetUsageAnswerFromTheRunningModules() throws Exception {
        Path modules = Files.createDirectories(root.resolve("plugins/PerformanceX/modules"));
        Files.writeString(modules.resolve("pathfinding-limiter.yml"), "sweep_interval_ticks: 20\n");
        // The stacker skips world, so only farm animals can stack: the twelve cows at one spot
        // give one stack for the first read, and two more cows elsewhere in farm give two for the
        // second.
        Files.writeString(modules.resolve("mob-stacker.yml"), "sweep_interval_ticks: 20\ndisabled_worlds: [world]\n");
        Files.writeString(modules.resolve("chunk-tick-budget.yml"), "budget_ms: 10\n");
        String parse = "/papi parse Steve %performancex_pathfinding_limited%|%performancex_mob_stack_count%"
                + "|%performancex_chunk_budget_usage%|%performancex_mspt%";
        // Steve is the only player; three of the four zombies placed 10 to 60 blocks away are
        // expected below full AI, and the eight added 20 blocks away raise that to 11.
        List<String> out = BukkitExampleHost.run(List.of("/px enable monitor", "/px enable pathfinding-limiter",
                "/px enable mob-stacker", "/px enable chunk-tick-budget", "world farm", "join Steve world 0 64 0",
                "spawn ZOMBIE world 10 64 0", "spawn ZOMBIE world 20 64 0", "spawn ZOMBIE world 0 64 40",
                "spawn ZOMBIE world 0 64 60", "spawn COW farm 0 64 0 12", "spawn PIG farm 0 64 12", "tick 20", parse,
                "spawn ZOMBIE world -20 64 0 8", "spawn COW farm 0 64 -12 2", "lag 30", "tick 60", parse),
                "--root", root.toString(), "--plugin-installed", PAPI);
        // Each pass reads the i-th answer to the same parse line. With budget_ms 10, usage is MSPT
        // as a percent of 10 ms, so it equals MSPT times 10 within 0.6: for example 7.5 ms gives
        // 75. lag 30 before the second read pushes it past 100.
        for (int i = 1; i <= 2; i++) {
            String[] v = answer(out, parse, i).get(0).substring("[CONSOLE] ".length()).split("\\|");
            assertEquals(i == 1 ? "3" : "11", v[0], String.join("\n", out));
            assertEquals(i == 1 ? "1" : "2", v[1]);
            double usage = Double.parseDouble(v[2]);
            assertEquals(Double.parseDouble(v[3]) * 10, usage, 0.6);
            assertTrue(i == 1 ? usage < 100 : usage > 100, v[2]);
        }
    }
}
