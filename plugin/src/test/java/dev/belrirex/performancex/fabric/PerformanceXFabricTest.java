/*
 * Runs the Fabric start on the example host and checks commands, module effects and the logged
 * outcome. Each test writes config.yml and module files through config lines, then spawns mobs,
 * sets the tick rate and advances ticks. State is read back from the host's count and list lines,
 * gamerule lines and /px status. Lag-aware modules act only when the measured TPS drops, so those
 * tests lower the tick rate first.
 */
package dev.belrirex.performancex.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.fabric.FabricExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric start, run on the example host. */
class PerformanceXFabricTest {

    /**
     * A fresh game folder per test, so configs written by one test never reach another.
     */
    @TempDir
    Path game;

    /**
     * The mod strings name a mod and its entry class; the listed integrations are found from them.
     */
    private List<String> run(List<String> mods, String... lines) throws Exception {
        return FabricExampleHost.run(game, mods, List.of(lines));
    }

    private List<String> run(String... lines) throws Exception {
        return run(List.of(), lines);
    }

    /**
     * Keeps the last TPS line, since reduce returns its second argument each time, and parses the
     * first word after the prefix. For "[console] TPS: 19.8 ..." this gives 19.8; with no TPS
     * line, orElseThrow fails the test.
     */
    private static double tps(List<String> out) {
        String line = out.stream().filter(l -> l.startsWith("[console] TPS: ")).reduce((a, b) -> b).orElseThrow();
        return Double.parseDouble(line.substring("[console] TPS: ".length()).split(" ")[0]);
    }

    @Test
    void startsAndAnswersPxCommands() throws Exception {
        List<String> out = run(List.of("carpet:1.4.147=carpet.CarpetExtension", "corpse=de.maxhenkel.corpse.Corpse",
                        "ferritecore=malte0811.ferritecore.FerriteCoreMod"),
                "/px", "/px version", "/px modules limiter", "/px integrations c", "/px integrations ferrite",
                "/px enable nosuch", "/px status", "/px debug", "/px reload");
        assertTrue(out.contains("[log] [PerformanceX] Fabric performance modules: 1/35 active."));
        // Both /px and /px version print the version line, so it appears twice.
        assertEquals(2, out.stream().filter("[console] PerformanceX v1.0.0 | Fabric/Quilt"::equals).count());
        // Three of the listed integrations are active because three mods were given to the host.
        assertTrue(out.contains("[console] Integrations: 3 / 311 active"));
        assertTrue(out.contains("[console]   - entity-limiter"));
        // The filter c matches carpet, corpsefab and create, and ferrite matches ferritecoreF;
        // only create is missing from the installed mods.
        assertTrue(out.contains("[console] [ON]  carpet"));
        assertTrue(out.contains("[console] [ON]  corpsefab"));
        assertTrue(out.contains("[console] [off] create"));
        assertTrue(out.contains("[console] [ON]  ferritecoreF"));
        assertTrue(out.contains("[console] Unknown module or integration: nosuch"));
        assertTrue(out.contains("[console] PerformanceX Debug | Fabric/Quilt"));
        assertTrue(out.contains("[console] [PerformanceX] Configuration reloaded."));
        assertTrue(out.contains("[log] [PerformanceX] Fabric performance modules shutting down..."));
    }

    @Test
    void integrationsAreSwitchedOffAndOnThroughPx() throws Exception {
        List<String> out = run(List.of("carpet=carpet.CarpetExtension"),
                "/px disable carpet", "/px integrations carpet", "/px enable carpet", "/px integrations carpet");
        assertTrue(out.contains("[console] Disabled integration: carpet"));
        assertTrue(out.contains("[console] Integrations (0/311 active):"));
        assertTrue(out.contains("[console] [off] carpet"));
        assertTrue(out.contains("[console] Enabled integration: carpet"));
        assertTrue(out.contains("[console] Integrations (1/311 active):"));
        assertTrue(out.contains("[console] [ON]  carpet"));
    }

    /**
     * Six zombies plus the named Bob share one chunk, seven in all, and the cap of 3 cuts them to
     * three with Bob kept. After disable, four more are added to those three and nothing removes
     * them, which gives seven.
     */
    @Test
    void moduleSwitchedOnInConfigActsUntilDisabled() throws Exception {
        List<String> out = run("config config.yml modules.entity-limiter true",
                "config modules/entity-limiter.yml {max_monsters_per_chunk: 3, check_interval_ticks: 20, lag_aware: false}",
                "spawn zombie 1 64 1 6", "spawn zombie 2 64 2 1 name=Bob", "tick 30", "count overworld", "list overworld",
                "/px disable entity-limiter", "spawn zombie 1 64 1 4", "tick 30", "count overworld", "/px enable entity-limiter");
        assertTrue(out.contains("[log]   + Entity Limiter (Fabric)"));
        assertTrue(out.contains("[host] overworld: 3 entities {zombie=3}, block events run 0, block ticks 0, fluid ticks 0"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] overworld: zombie 'Bob'")), "named mobs go last");
        assertTrue(out.contains("[console] Disabled module: entity-limiter"));
        assertTrue(out.contains("[host] overworld: 7 entities {zombie=7}, block events run 0, block ticks 0, fluid ticks 0"));
        assertTrue(out.contains("[console] Enabled module: entity-limiter"));
    }

    /**
     * Alex is not an operator, so his disable is ignored and the module listing still marks
     * entity-limiter as on; the console disable then goes through.
     */
    @Test
    void onlyOperatorsSwitchModules() throws Exception {
        List<String> out = run("config config.yml modules.entity-limiter true", "join Alex 0 64 0",
                "as Alex /px disable entity-limiter", "/px modules entity", "/px disable entity-limiter");
        assertTrue(out.contains("[console]   + entity-limiter"), String.join("\n", out));
        assertTrue(out.contains("[console] Disabled module: entity-limiter"));
    }

    /**
     * Five zombies enter a portal against a cap of two transits, and each of the five still shows
     * a portal cooldown in the listing.
     */
    @Test
    void portalLimiterKeepsTheCooldownOfEntitiesOverTheCap() throws Exception {
        List<String> out = run("config config.yml modules.portal-limiter true",
                "config modules/portal-limiter.yml {max_portal_transits: 2, lag_aware: false, sweep_interval_ticks: 5}",
                "spawn zombie 0 64 0 5 portal", "tick 20", "list overworld");
        assertEquals(5, out.stream().filter(l -> l.contains(" portalCooldown ")).count(), String.join("\n", out));
    }

    /**
     * lag_aware is left at its default, so at full speed the six zombies stay; at 8 ticks a second
     * the measured TPS falls and the limiter cuts them to three.
     */
    @Test
    void monitorMeasuresSlowTicksSoLagAwareModulesAct() throws Exception {
        List<String> out = run("config config.yml modules.entity-limiter true",
                "config modules/entity-limiter.yml {max_monsters_per_chunk: 3, check_interval_ticks: 20}",
                "spawn zombie 1 64 1 6", "tick 40", "/px status", "count overworld",
                "tickrate 8", "tick 30", "/px status", "count overworld");
        // The first six-entity count comes after the first status, so this slice holds only the
        // full-speed TPS reading.
        List<String> fast = out.subList(0, out.indexOf("[host] overworld: 6 entities {zombie=6}, block events run 0, block ticks 0, fluid ticks 0"));
        assertTrue(tps(fast) > 19.0, "20 ticks a second read as " + tps(fast));
        // Over the whole output tps takes the last reading, the one after the slowdown.
        assertTrue(tps(out) < 15.0, "8 ticks a second read as " + tps(out));
        assertTrue(out.contains("[host] overworld: 3 entities {zombie=3}, block events run 0, block ticks 0, fluid ticks 0"));
    }

    /**
     * Expected values in order: 2 with farm-limiter on; 1 once 200 pending fluid ticks pass the
     * limit of 50; 3 after both are disabled; 1 from random-tick-optimizer with lag_aware off. The
     * gamerule line after the first disable is the same as the one after the second, so each
     * module must find the same rule to get back to 3.
     */
    @Test
    void randomTickSpeedRuleIsFoundByEveryModuleThatSetsIt() throws Exception {
        List<String> out = run("config config.yml modules.farm-limiter true",
                "config config.yml modules.fluid-flow-limiter true",
                "config modules/fluid-flow-limiter.yml {max_pending_fluid_ticks: 50, check_interval_ticks: 5, throttled_tick_speed: 1}",
                "gamerules", "fluidticks 200", "tick 20", "gamerules", "/px disable fluid-flow-limiter", "/px disable farm-limiter",
                "gamerules", "config modules/random-tick-optimizer.yml lag_aware false", "/px enable random-tick-optimizer", "gamerules");
        List<String> rules = new ArrayList<>(out.stream().filter(l -> l.startsWith("[host] mobGriefing")).toList());
        assertEquals(List.of("[host] mobGriefing=true randomTickSpeed=2 doLeafDecay=true",
                "[host] mobGriefing=true randomTickSpeed=1 doLeafDecay=true",
                "[host] mobGriefing=true randomTickSpeed=3 doLeafDecay=true",
                "[host] mobGriefing=true randomTickSpeed=1 doLeafDecay=true"), rules);
    }

    /**
     * Two bats and two cod are the four ambient mobs of tier 2; tier 3 then removes the two plain
     * zombies, leaving Alex and the named zombie. The new tier3_tps is read by disabling and
     * enabling the module.
     */
    @Test
    void lagActionsClearMobsByTierWhileTheServerLags() throws Exception {
        // Tier 3 is kept off until tier 2 has run, so the order does not hang on how fast this machine is.
        List<String> out = run("config config.yml modules.lag-actions true",
                "config modules/lag-actions.yml {check_interval_ticks: 20, tier3_tps: 0}",
                "spawn bat 0 64 0 2", "spawn cod 0 64 0 2", "spawn zombie 0 64 0 2", "spawn zombie 0 64 0 1 name=Kept",
                "join Alex 0 64 0", "tick 20", "tickrate 5", "tick 25", "config modules/lag-actions.yml tier3_tps 12",
                "/px disable lag-actions", "/px enable lag-actions", "tick 25", "count overworld");
        assertTrue(out.contains("[Alex] [PerformanceX] Lag tier 2: cleared 4 ambient mobs."));
        assertTrue(out.contains("[Alex] [PerformanceX] Lag tier 3 emergency: cleared 2 mobs."));
        assertTrue(out.contains("[host] overworld: 2 entities {player=1, zombie=1}, block events run 0, block ticks 0, fluid ticks 0"));
    }

    /**
     * Three stacks of ten stone at 5, 64, 5 merge into one of 30, while the single stack at 50,
     * 64, 50 keeps its 7. The villager is 100 blocks away, beyond the 16-block radius, so it loses
     * its AI. The named zombie survives both clears and reaches age 90 after the 30 and 60 ticks.
     */
    @Test
    void clearsAndMergesEntitiesAwayFromPlayers() throws Exception {
        List<String> out = run("config config.yml {modules: {mob-clear: true, item-merge: true, mob-ai-throttler: true}}",
                "config modules/mob-clear.yml {interval_seconds: 3, warn_seconds: 2, lag_aware: false}",
                "config modules/item-merge.yml interval_ticks 10",
                "config modules/mob-ai-throttler.yml {check_interval_ticks: 20, lag_aware: false, no_ai_radius_blocks: 16}",
                "join Alex 0 64 0", "spawn villager 100 64 100", "spawn zombie 0 64 0 2", "spawn zombie 0 64 0 1 name=Kept",
                "spawn item 5 64 5 3 item=stone:10", "spawn item 50 64 50 1 item=stone:7", "tick 30", "list overworld", "tick 60", "list overworld");
        assertTrue(out.contains("[Alex] [PerformanceX] Mobs will be cleared in 2 seconds."));
        assertTrue(out.contains("[log] [mob-clear] Cleared 2 mobs."));
        assertTrue(out.contains("[host] overworld: villager at 100, 64, 100 age 30 noAI"));
        assertTrue(out.contains("[host] overworld: item at 5, 64, 5 age 30 30 stone"));
        assertTrue(out.contains("[host] overworld: item at 50, 64, 50 age 30 7 stone"));
        assertTrue(out.contains("[host] overworld: zombie 'Kept' at 0, 64, 0 age 90"));
    }

    /**
     * lag_aware is at its default and the server runs at full speed, so no clear happens and no
     * warning is sent; the two zombies and Alex remain.
     */
    @Test
    void lagAwareMobClearWarnsOnlyOfAClearThatHappens() throws Exception {
        List<String> out = run("config config.yml modules.mob-clear true",
                "config modules/mob-clear.yml {interval_seconds: 3, warn_seconds: 2}",
                "join Alex 0 64 0", "spawn zombie 0 64 0 2", "tick 70", "count overworld");
        assertEquals(0, out.stream().filter(l -> l.contains("Mobs will be cleared")).count());
        assertTrue(out.contains("[host] overworld: 3 entities {player=1, zombie=2}, block events run 0, block ticks 0, fluid ticks 0"));
    }

    /**
     * The unclosed flow sequence makes config.yml unparseable; the failure is logged as a warning
     * and the mod still answers /px version.
     */
    @Test
    void configWithAYamlErrorIsReportedAndTheModStillStarts() throws Exception {
        Files.createDirectories(game.resolve("config/performancex"));
        Files.writeString(game.resolve("config/performancex/config.yml"), "modules: [entity-limiter\n");
        List<String> out = run("/px version");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] WARNING Failed to parse config.yml: ")), String.join("\n", out));
        assertTrue(out.contains("[console] PerformanceX v1.0.0 | Fabric/Quilt"));
    }

    /**
     * Each world-frozen mob is listed with noAI in both listings, before and after the disables,
     * so the count is 2.
     */
    @Test
    void aiThrottlingGivesBackOnlyTheAiItTookAway() throws Exception {
        List<String> out = run("config config.yml {modules: {mob-ai-throttler: true, villager-optimizer: true}}",
                "config modules/mob-ai-throttler.yml {check_interval_ticks: 20, lag_aware: false, no_ai_radius_blocks: 16}",
                "config modules/villager-optimizer.yml {check_interval_ticks: 20, lag_aware: false, no_ai_radius_blocks: 16}",
                "join Alex 0 64 0", "spawn zombie 2 64 2 1 noai", "spawn villager 3 64 3 1 noai", "spawn zombie 100 64 100",
                "tick 30", "list overworld", "/px disable mob-ai-throttler", "/px disable villager-optimizer", "list overworld");
        // NoAI set by the world stays, near a player and after disable; the far zombie frozen by the module wakes.
        assertTrue(out.contains("[host] overworld: zombie at 100, 64, 100 age 30 noAI"));
        assertEquals(2, out.stream().filter("[host] overworld: zombie at 2, 64, 2 age 30 noAI"::equals).count());
        assertEquals(2, out.stream().filter("[host] overworld: villager at 3, 64, 3 age 30 noAI"::equals).count());
        assertTrue(out.contains("[host] overworld: zombie at 100, 64, 100 age 30"));
    }

    /**
     * Disabling and enabling the two modules after the admin's gamerule changes makes them start
     * from the rules as the admin left them. Lag at 8 ticks a second is followed by recovery at
     * 100, and the last gamerule line must still show both rules off.
     */
    @Test
    void lagEndingKeepsTheGameRulesTheAdminTurnedOff() throws Exception {
        List<String> out = run("config config.yml {modules: {mob-griefing-optimizer: true, leaf-decay-optimizer: true}}",
                "config modules/mob-griefing-optimizer.yml check_interval_ticks 20",
                "config modules/leaf-decay-optimizer.yml check_interval_ticks 20",
                "gamerule mobGriefing false", "gamerule doLeafDecay false",
                "/px disable mob-griefing-optimizer", "/px enable mob-griefing-optimizer",
                "/px disable leaf-decay-optimizer", "/px enable leaf-decay-optimizer",
                "tickrate 8", "tick 25", "/px status", "tickrate 100", "tick 300", "/px status", "gamerules");
        List<String> tpsLines = out.stream().filter(l -> l.startsWith("[console] TPS: ")).toList();
        // The first TPS line was read during lag and the last after recovery.
        assertTrue(tps(tpsLines.subList(0, 1)) < 14.0 && tps(tpsLines) > 16.0, tpsLines.toString());
        assertEquals("[host] mobGriefing=false randomTickSpeed=3 doLeafDecay=false",
                out.stream().filter(l -> l.startsWith("[host] mobGriefing")).reduce((a, b) -> b).orElseThrow());
    }

    @Test
    void hopperLimiterSetsTheCooldownOfAHopperSeenAgain() throws Exception {
        // Sweeps come once a second; the second one (at tick 40) sets a 16-tick cooldown that has not run out at tick 48.
        List<String> out = run("config config.yml modules.hopper-limiter true",
                "config modules/hopper-limiter.yml {transfer_interval_ticks: 16, lag_aware: false}",
                "hopper 0 64 0", "tick 48", "list overworld");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[host\\] overworld: hopper at 0, 64, 0 cooldown [1-9][0-9]*")),
                String.join("\n", out));
    }

    @Test
    void autoBackupRunsOnItsSchedule() throws Exception {
        // The module is switched on with a 20-second schedule that backs up only the config folder
        // to the local backend; the run must log a finished backup.
        List<String> out = run("config config.yml modules.auto-backup true",
                "config modules/auto-backup.yml {schedule: every 20s, save_wait_seconds: 0, include_paths: [config], backends: {local: {enabled: true}}}",
                "tickrate 100", "tick 6400");
        assertTrue(out.stream().anyMatch(l -> l.contains("Backup complete")), String.join("\n", out));
    }
}
