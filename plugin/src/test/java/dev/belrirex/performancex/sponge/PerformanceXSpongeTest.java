/*
 * Runs the Sponge start on SpongeExampleHost, one script per test in a fresh game directory, and
 * reads back the printed lines. run and runWith add the directory option and reject any output
 * containing SEVERE or could not run. moduleConfig writes a module's YAML before the script runs,
 * and count and lastListing pick facts out of the output. The tests cover commands and
 * integrations, then entity, block and server modules, each driven by host actions such as spawn,
 * tick, tickrate and wait.
 */
package dev.belrirex.performancex.sponge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.sponge.SpongeExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Sponge start, run on the example host: commands, integrations and each module driven by host actions. */
class PerformanceXSpongeTest {

    /**
     * A fresh directory for each test, so config and module files never carry over between tests.
     */
    @TempDir
    Path game;

    private List<String> run(String... lines) {
        return runWith(List.of(), lines);
    }

    /**
     * The two inserts at index 0 leave --dir first and the directory second, ahead of any extra
     * options. For options [--mod, x] the arguments become [--dir, <game>, --mod, x].
     */
    private List<String> runWith(List<String> options, String... lines) {
        List<String> all = new ArrayList<>(options);
        all.add(0, game.toString());
        all.add(0, "--dir");
        List<String> out = SpongeExampleHost.run(List.of(lines), all.toArray(String[]::new));
        // Any line containing SEVERE or could not run fails the test, with the whole output as the
        // lazily built message.
        assertFalse(out.stream().anyMatch(line -> line.contains("SEVERE") || line.contains("could not run")),
                () -> String.join("\n", out));
        return out;
    }

    private void moduleConfig(String id, String yaml) throws Exception {
        // Module files go to config/performancex/modules/<id>.yml, and an existing file is
        // overwritten.
        Path file = game.resolve("config/performancex/modules/" + id + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    private static long count(List<String> out, String text) {
        // Counts lines, not occurrences: a line that holds the text twice counts once.
        return out.stream().filter(line -> line.contains(text)).count();
    }

    /** The entity lines of the last "entities" listing. */
    private static List<String> lastListing(List<String> out) {
        int start = 0;
        for (int i = 0; i < out.size(); i++) if (out.get(i).matches("\\[host] \\d+ entities in .*")) start = i;
        List<String> listing = new ArrayList<>();
        // Collects the run of [host] # lines right after that header and stops at the first other
        // line. For a header followed by two entity lines and then a command reply, the listing
        // has 2 entries.
        for (int i = start + 1; i < out.size() && out.get(i).startsWith("[host] #"); i++) listing.add(out.get(i));
        return listing;
    }

    // ── start, commands, integrations ─────────────────────────────────────────

    @Test
    void commandsAnswer() {
        // The script asks for status while monitor is off, then enables monitor twice and asks
        // again. It then tries unknown ids, a missing argument and a player without permission.
        List<String> out = run("/px", "/px version", "/px debug", "/px status", "/px modules",
                "/px enable monitor", "/px enable monitor", "/px status", "/px disable item-clear",
                "/px enable nope", "/px disable nope", "/px disable monitor", "/px enable",
                "join Alex", "as Alex /px");
        // The console runs of /px and /px version account for the two headings; Alex's /px is
        // refused.
        assertEquals(2, count(out, "[console] PerformanceX — Sponge Platform"));
        assertTrue(out.contains("[console] Modules: 0 / 30 active"));
        assertTrue(out.contains("[console] PerformanceX Debug — Sponge"));
        assertTrue(out.contains("[console] [PerformanceX] Monitor not active."));
        assertTrue(out.contains("[console] [off] anti-lag-machine"));
        assertTrue(out.contains("[console] [PerformanceX] Enabled: monitor"));
        assertTrue(out.contains("[console] [PerformanceX] monitor is already enabled."));
        // With monitor enabled and no slowdown, the 1-minute TPS reads the full 20.0.
        assertTrue(out.contains("[console] TPS  1m: 20.0"));
        assertTrue(out.contains("[console] [PerformanceX] item-clear is already disabled."));
        assertEquals(2, count(out, "[console] [PerformanceX] Unknown module: nope"));
        assertTrue(out.contains("[console] [PerformanceX] Disabled: monitor"));
        assertTrue(out.contains("[console] Not enough arguments! Missing <id>"));
        assertTrue(out.contains("[player Alex] You do not have permission to use this command!"));
        // Starting the plugin writes the main config into the game directory.
        assertTrue(Files.exists(game.resolve("config/performancex/config.yml")));
    }

    @Test
    void reloadFollowsConfigButKeepsTheMonitor() throws Exception {
        // set edits the main config on disk, so after /px reload item-merge follows the file.
        // drop-merge, which was turned on only through a command, goes off, while monitor stays
        // on.
        List<String> out = run("/px enable monitor", "/px enable drop-merge",
                "set config/performancex/config.yml modules.item-merge true", "/px reload", "/px modules");
        assertTrue(out.contains("[console] [PerformanceX] Configuration reloaded."));
        assertTrue(out.contains("[console] [ON]  item-merge"));
        assertTrue(out.contains("[console] [ON]  monitor"));
        assertTrue(out.contains("[console] [off] drop-merge"));
    }

    @Test
    void aConfigFileThatIsNotYamlLeavesTheDefaults() throws Exception {
        Path config = game.resolve("config/performancex/config.yml");
        Files.createDirectories(config.getParent());
        // An unclosed flow sequence is not valid YAML. The run must still finish with no SEVERE
        // line and with no module active.
        Files.writeString(config, "modules: [monitor\n");
        List<String> out = run("/px");
        assertTrue(out.contains("[console] Modules: 0 / 30 active"));
    }

    @Test
    void installedModsAreActive() {
        // Three --mod entries, the first with a version after @. Each must be logged as an active
        // integration, and the total must be logged as 3.
        List<String> out = runWith(List.of("--mod", "luckperms@5.4=net.luckperms.api.LuckPerms",
                "--mod", "nucleus=io.github.nucleuspowered.nucleus.api.NucleusAPI",
                "--mod", "create=com.simibubi.create.Create"));
        assertTrue(out.contains("[log] Integration active: luckperms"));
        assertTrue(out.contains("[log] Integration active: nucleus"));
        assertTrue(out.contains("[log] Integration active: create"));
        assertTrue(out.contains("[log] PerformanceX integrations active: 3"));
    }

    // ── entity modules ────────────────────────────────────────────────────────

    @Test
    void entityLimiterKeepsTheChunkCapAndNamedMobs() throws Exception {
        // A cap of 5 monsters per chunk, checked every 20 ticks, with lag awareness off so the cap
        // applies at normal TPS.
        moduleConfig("entity-limiter", "lag_aware: false\ncheck_interval_ticks: 20\nmax_monsters_per_chunk: 5\n");
        List<String> out = run("/px enable entity-limiter", "spawn zombie 3 64 3 count 10",
                "spawn zombie 3 64 3 named Bob", "tick 20", "entities");
        // 11 zombies in one chunk become 6: five unnamed ones plus Bob, who is kept.
        assertEquals(6, lastListing(out).size());
        assertEquals(1, count(lastListing(out), "named Bob"));
    }

    @Test
    void mobClearWarnsThenClearsMonstersAndAmbient() throws Exception {
        // A 2-second interval with the warning 1 second before it; tick 40 is 2 seconds at 20 TPS.
        moduleConfig("mob-clear", "interval_seconds: 2\nwarn_seconds: 1\nlag_aware: false\n");
        List<String> out = run("join Steve", "/px enable mob-clear", "spawn zombie 5 64 5 count 3",
                "spawn bat 5 64 5", "spawn cow 5 64 5", "tick 40", "entities");
        assertTrue(out.contains("[player Steve] [PerformanceX] Mobs will be cleared in 1 seconds."));
        // 4 = the 3 zombies plus the bat. The cow is left, and two listed entities remain.
        assertTrue(out.contains("[log] [mob-clear] Cleared 4 mobs."));
        assertEquals(2, lastListing(out).size());
    }

    @Test
    void itemClearRemovesItems() throws Exception {
        moduleConfig("item-clear", "interval_seconds: 2\nwarn_seconds: 1\nlag_aware: false\n");
        // The 3 stone drops are cleared and the cow stays, leaving one listed entity.
        List<String> out = run("/px enable item-clear", "drop stone 5 1 64 1 count 3", "spawn cow 1 64 1",
                "tick 40", "entities");
        assertTrue(out.contains("[console] [PerformanceX] Items will be cleared in 1 seconds."));
        assertTrue(out.contains("[log] [item-clear] Cleared 3 items."));
        assertEquals(1, lastListing(out).size());
    }

    @Test
    void itemMergeJoinsNearbyStacks() throws Exception {
        moduleConfig("item-merge", "interval_ticks: 20\n");
        // Three 40-stone stacks at 1 64 1 hold 120, which merge into 64 + 56. The 5-stone stack at
        // 90 64 90 is too far away to join, so three items remain.
        List<String> out = run("/px enable item-merge", "drop stone 40 1 64 1 count 3", "drop stone 5 90 64 90",
                "tick 20", "entities");
        List<String> items = lastListing(out);
        assertEquals(3, items.size());
        assertEquals(1, count(items, "at 1.0 64.0 1.0 in minecraft:overworld holding minecraft:stone x64"));
        assertEquals(1, count(items, "at 1.0 64.0 1.0 in minecraft:overworld holding minecraft:stone x56"));
        assertEquals(1, count(items, "at 90.0 64.0 90.0 in minecraft:overworld holding minecraft:stone x5"));
    }

    @Test
    void entityCullingRemovesFarMobsOnlyWhileLagging() throws Exception {
        // At most 2 entities per world. While TPS is normal, the first listing still holds all 6
        // (Steve and 5 zombies). After tickrate 8, the 3 zombies at 500 64 500, far from Steve,
        // are culled.
        moduleConfig("entity-culling", "check_interval_ticks: 20\nmax_entities_per_world: 2\n");
        List<String> out = run("join Steve 0 64 0", "/px enable monitor", "/px enable entity-culling",
                "spawn zombie 1 64 1 count 2", "spawn zombie 500 64 500 count 3", "tick 20", "entities",
                "tickrate 8", "tick 20", "entities");
        assertTrue(out.contains("[host] 6 entities in minecraft:overworld"));
        assertTrue(out.contains("[log] [entity-culling] Culled 3 distant entities."));
        assertEquals(3, lastListing(out).size());
        assertEquals(0, count(lastListing(out), "500.0"));
    }

    @Test
    void breedingThrottlerCapsBabies() throws Exception {
        // 5 babies and 3 adults against a global cap of 2 babies: 3 babies go, leaving 2 babies
        // and 3 adults.
        moduleConfig("breeding-throttler", "lag_aware: false\nmax_babies_global: 2\ncheck_interval_ticks: 20\n");
        List<String> out = run("/px enable breeding-throttler", "spawn cow 1 64 1 count 5 baby",
                "spawn cow 1 64 1 count 3", "tick 20", "entities");
        assertTrue(out.contains("[log] [breeding-throttler] Removed 3 excess baby mobs."));
        assertEquals(2, count(lastListing(out), "baby"));
        assertEquals(5, lastListing(out).size());
    }

    @Test
    void projectileLimiterCapsProjectiles() throws Exception {
        moduleConfig("projectile-limiter", "lag_aware: false\nmax_projectiles: 3\ncheck_interval_ticks: 20\n");
        // 10 arrows against a cap of 3, so 7 are removed.
        List<String> out = run("/px enable projectile-limiter", "spawn arrow 1 64 1 count 10", "tick 20", "entities");
        assertTrue(out.contains("[log] [projectile-limiter] Removed 7 excess projectiles."));
        assertEquals(3, lastListing(out).size());
    }

    @Test
    void itemFrameOptimizerRemovesFramesAwayFromPlayers() throws Exception {
        moduleConfig("item-frame-optimizer", "lag_aware: false\nmax_per_world: 2\nsweep_interval_ticks: 20\n");
        // A cap of 2 frames per world. The 5 frames at 300 64 300, far from Steve, are removed,
        // and the 2 near him stay.
        List<String> out = run("join Steve 0 64 0", "/px enable item-frame-optimizer",
                "spawn item_frame 1 64 1 count 2", "spawn item_frame 300 64 300 count 5", "tick 20", "entities");
        assertEquals(0, count(lastListing(out), "300.0"));
        assertEquals(2, count(lastListing(out), "item_frame"));
    }

    @Test
    void mobAiThrottlerStopsFarMobsAndRestoresOnDisable() throws Exception {
        moduleConfig("mob-ai-throttler", "lag_aware: false\ncheck_interval_ticks: 20\n");
        // Only the zombie at 400 64 400 gets no-ai, and the single no-ai line in all the output
        // shows the near one is untouched. After disable, the last listing has no no-ai line.
        List<String> out = run("join Steve 0 64 0", "/px enable mob-ai-throttler", "spawn zombie 2 64 2",
                "spawn zombie 400 64 400", "tick 20", "entities", "/px disable mob-ai-throttler", "entities");
        assertEquals(1, count(out, "no-ai"));
        assertTrue(out.stream().anyMatch(l -> l.contains("400.0") && l.contains("no-ai")));
        assertEquals(0, count(lastListing(out), "no-ai"));
    }

    @Test
    void mobAiThrottlerLeavesMobsItDidNotStop() throws Exception {
        moduleConfig("mob-ai-throttler", "lag_aware: false\ncheck_interval_ticks: 20\n");
        // This zombie starts with no AI and shows no-ai in both listings, so disabling leaves AI
        // off on mobs the module did not stop.
        List<String> out = run("join Steve 0 64 0", "/px enable mob-ai-throttler", "spawn zombie 2 64 2 noai",
                "tick 20", "entities", "/px disable mob-ai-throttler", "entities");
        assertEquals(2, count(out, "no-ai"));
    }

    @Test
    void villagerOptimizerStopsFarVillagers() throws Exception {
        moduleConfig("villager-optimizer", "lag_aware: false\ncheck_interval_ticks: 20\n");
        // Only the far villager is stopped; the zombie at the same spot keeps its AI.
        List<String> out = run("join Steve 0 64 0", "/px enable villager-optimizer", "spawn villager 2 64 2",
                "spawn villager 400 64 400", "spawn zombie 400 64 400", "tick 20", "entities");
        assertEquals(1, count(lastListing(out), "no-ai"));
        assertTrue(lastListing(out).stream().anyMatch(l -> l.contains("villager at 400.0") && l.contains("no-ai")));
    }

    @Test
    void spawnLimiterTrimsPerWorldButSparesVillagersAndNamed() throws Exception {
        moduleConfig("spawn-limiter", "lag_aware: false\nmax_animals_per_world: 3\ncheck_interval_ticks: 20\n");
        // 5 unnamed cows against a cap of 3 lose 2. Daisy and the villager are kept, so 5 entities
        // remain.
        List<String> out = run("/px enable spawn-limiter", "spawn cow 1 64 1 count 5", "spawn cow 1 64 1 named Daisy",
                "spawn villager 1 64 1", "tick 20", "entities");
        assertTrue(out.contains("[log] [spawn-limiter] Trimmed 2 excess animals."));
        assertEquals(5, lastListing(out).size());
    }

    @Test
    void explosionOptimizerCapsPrimedTnt() throws Exception {
        moduleConfig("explosion-optimizer", "lag_aware: false\nmax_tnt_per_world: 4\n");
        // 10 primed TNT against a cap of 4; one tick is enough to bring them down to 4.
        List<String> out = run("/px enable explosion-optimizer", "spawn tnt 1 64 1 count 10", "tick 1", "entities");
        assertEquals(4, lastListing(out).size());
    }

    @Test
    void antiLagMachineCapsOneTypePerChunk() throws Exception {
        moduleConfig("anti-lag-machine", "lag_aware: false\nmax_same_type_per_chunk: 4\nsweep_interval_ticks: 20\n");
        // The 6 cows in chunk 0,0 against a cap of 4 lose 2. The 3 cows at 40 64 40 are in chunk
        // 2,2 (40 / 16 = 2) and all stay, so 7 remain.
        List<String> out = run("/px enable anti-lag-machine", "spawn cow 1 64 1 count 6", "spawn cow 40 64 40 count 3",
                "tick 20", "entities");
        assertTrue(out.contains("[log] WARNING: [AntiLagMachine] Removed 2x minecraft:cow in chunk 0,0 in minecraft:overworld"));
        assertEquals(7, lastListing(out).size());
    }

    @Test
    void lagActionsClearMonstersAtTierThree() throws Exception {
        moduleConfig("lag-actions", "check_interval_ticks: 20\n");
        // tickrate 8 with monitor on reaches lag tier 3, which clears the 3 zombies. That leaves
        // two listed entities, the villager among them.
        List<String> out = run("join Steve", "/px enable monitor", "/px enable lag-actions", "spawn zombie 1 64 1 count 3",
                "spawn villager 1 64 1", "tickrate 8", "tick 20", "entities");
        assertTrue(out.contains("[player Steve] [PerformanceX] Lag tier 3 emergency: cleared 3 mobs."));
        assertEquals(2, lastListing(out).size());
    }

    @Test
    void spawnTickOptimizerDropsUnnamedSpawnsWhileLagging() throws Exception {
        moduleConfig("spawn-tick-optimizer", "check_interval_ticks: 20\n");
        // The slowdown comes before the spawns so that they happen while TPS is low; the villager
        // spawn passes in full.
        List<String> out = run("/px enable monitor", "/px enable spawn-tick-optimizer", "tickrate 8", "tick 20",
                "spawn zombie 1 64 1 count 100", "spawn zombie 1 64 1 named Bob", "spawn villager 1 64 1 count 100");
        // The first such line answers the 100-zombie spawn, which must not spawn all 100; the
        // named Bob spawn must pass as 1 of 1.
        String spawned = out.stream().filter(l -> l.contains("of 100 spawned")).findFirst().orElseThrow();
        assertFalse(spawned.contains(": 100 of 100"), spawned);
        assertTrue(out.stream().anyMatch(l -> l.contains(": 1 of 1 spawned")));
        assertTrue(out.stream().anyMatch(l -> l.contains("villager: 100 of 100 spawned")), () -> String.join("\n", out));
    }

    @Test
    void dropMergeJoinsOneDropWithoutDuplicating() {
        // Block drops of 40 + 30 + 10 cobblestone total 80, which merge into 64 + 16. The dirt
        // stays a stack of 5, so three items exist.
        List<String> out = run("/px enable drop-merge",
                "break 1 64 1 drops cobblestone 40 cobblestone 30 cobblestone 10 dirt 5", "entities");
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[host] block dropped #\\d+ minecraft:cobblestone x64, "
                + "#\\d+ minecraft:cobblestone x16, #\\d+ minecraft:dirt x5")), () -> String.join("\n", out));
        assertEquals(3, lastListing(out).size());
    }

    @Test
    void dropMergeLeavesBlockDropsWhenMergeOnBlockBreakIsOff() throws Exception {
        // With block-break merging off, the two dirt drops keep their own entities. The zombie's
        // kill drops of 2 and 1 rotten flesh still merge into one stack of 3.
        moduleConfig("drop-merge", "merge_on_block_break: false\n");
        List<String> out = run("/px enable drop-merge", "break 1 64 1 drops dirt 5 dirt 3",
                "spawn zombie 2 64 2", "kill #3 drops rotten_flesh 2 rotten_flesh 1");
        assertTrue(out.contains("[host] block dropped #1 minecraft:dirt x5, #2 minecraft:dirt x3"),
                () -> String.join("\n", out));
        assertTrue(out.contains("[host] #3 dropped #4 minecraft:rotten_flesh x3"), () -> String.join("\n", out));
    }

    // ── block modules ─────────────────────────────────────────────────────────

    @Test
    void blockChangeLimitersCapPerChunkPerTick() throws Exception {
        // Each limiter is enabled alone for its actions and disabled before the next one is
        // enabled. The positions 0, 16, 32, 48, 64 and 80 put each group in its own chunk.
        moduleConfig("redstone-limiter", "lag_aware: false\n");
        moduleConfig("physics-limiter", "lag_aware: false\n");
        moduleConfig("farm-limiter", "growth_chance: 1.0\n");
        List<String> out = run("world the_nether", "/px enable redstone-limiter", "redstone redstone_wire 0 1 0 count 100",
                "redstone redstone_wire 0 1 0 count 10 in the_nether", "tick 1",
                "redstone repeater 0 1 0 count 10", "/px disable redstone-limiter",
                "/px enable physics-limiter", "physics sand 16 1 0 count 60", "/px disable physics-limiter",
                "/px enable fluid-flow-limiter", "flow water 32 1 0 count 70", "flow lava 32 1 0 count 40",
                "/px disable fluid-flow-limiter",
                "/px enable piston-limiter", "piston piston 48 1 0 count 20", "/px disable piston-limiter",
                "/px enable farm-limiter", "grow wheat 64 1 0 count 10", "place wheat 64 1 0 count 10",
                "/px disable farm-limiter",
                "/px enable portal-limiter", "portal nether_portal 80 1 0 count 25");
        // 100 wire updates in one overworld chunk within one tick: 64 pass and 36 are refused. The
        // 10 in the_nether all pass, as do the 10 repeaters after tick 1.
        assertTrue(out.contains("[host] redstone minecraft:redstone_wire x100 at 0 1 0: 64 changed, 36 refused"));
        assertTrue(out.contains("[host] redstone minecraft:redstone_wire x10 at 0 1 0: 10 changed, 0 refused"));
        assertTrue(out.contains("[host] redstone minecraft:repeater x10 at 0 1 0: 10 changed, 0 refused"));
        // The other expected per-action limits are physics 50, water 64, lava 32, piston 16,
        // growth 4 and portal 20. Placing wheat passes in full.
        assertTrue(out.contains("[host] physics minecraft:sand x60 at 16 1 0: 50 changed, 10 refused"));
        assertTrue(out.contains("[host] flow minecraft:water x70 at 32 1 0: 64 changed, 6 refused"));
        assertTrue(out.contains("[host] flow minecraft:lava x40 at 32 1 0: 32 changed, 8 refused"));
        assertTrue(out.contains("[host] piston minecraft:piston x20 at 48 1 0: 16 changed, 4 refused"));
        assertTrue(out.contains("[host] grow minecraft:wheat x10 at 64 1 0: 4 changed, 6 refused"));
        assertTrue(out.contains("[host] place minecraft:wheat x10 at 64 1 0: 10 changed, 0 refused"));
        assertTrue(out.contains("[host] portal minecraft:nether_portal x25 at 80 1 0: 20 changed, 5 refused"));
    }

    @Test
    void hopperLimiterSetsTheCooldownOfHoppersSeenAgain() {
        // After 40 ticks the block listing must show the hopper with cooldown 7.
        List<String> out = run("/px enable hopper-limiter", "place hopper 1 64 1", "tick 40", "blocks");
        assertTrue(out.contains("[host] minecraft:hopper at 1 64 1 (hopper at 1, 64, 1 cooldown 7)"),
                () -> String.join("\n", out));
    }

    // ── server modules ────────────────────────────────────────────────────────

    @Test
    void randomTickOptimizerLowersTickSpeedWhileLaggingAndRestoresIt() throws Exception {
        moduleConfig("random-tick-optimizer", "check_interval_ticks: 20\n");
        // Under tickrate 8 the module sets randomTickSpeed to 1. After disable, the value 3 must
        // appear later in the output than the 1.
        List<String> out = run("/px enable monitor", "/px enable random-tick-optimizer", "tickrate 8", "tick 20",
                "gamerules", "/px disable random-tick-optimizer", "gamerules");
        assertTrue(out.contains("[host] gamerule randomTickSpeed = 1"));
        assertTrue(out.lastIndexOf("[host] gamerule randomTickSpeed = 3") > out.indexOf("[host] gamerule randomTickSpeed = 1"));
    }

    @Test
    void mobGriefingOptimizerSwitchesTheGameRule() throws Exception {
        // always_disable turns mobGriefing off on enable without any lag. Disabling sets it back
        // to true, later in the output.
        moduleConfig("mob-griefing-optimizer", "always_disable: true\n");
        List<String> out = run("/px enable mob-griefing-optimizer", "gamerules", "/px disable mob-griefing-optimizer",
                "gamerules");
        assertTrue(out.indexOf("[host] gamerule mobGriefing = false") < out.lastIndexOf("[host] gamerule mobGriefing = true"));
        assertTrue(out.contains("[host] gamerule mobGriefing = false"));
    }

    @Test
    void ramAndCpuChecksWarnOverTheirThresholds() throws Exception {
        // Thresholds of 0 make any reading cross them. A 1-second check interval with a 1.5-second
        // real wait lets each check run at least once.
        moduleConfig("ram-optimizer", "gc_threshold_percent: 0\nalert_threshold_percent: 0\ncheck_interval_seconds: 1\n");
        moduleConfig("cpu-stabilizer", "alert_threshold_percent: 0.0\ncheck_interval_seconds: 1\n");
        List<String> out = run("/px enable ram-optimizer", "/px enable cpu-stabilizer", "wait 1.5");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] [ram-optimizer] Heap at ") && l.endsWith("requesting GC.")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] WARNING: [cpu-stabilizer] System CPU at ")));
    }

    @Test
    void autoBackupRunsOnItsSchedule() throws Exception {
        moduleConfig("auto-backup", "schedule: every 1s\nbackends:\n  local:\n    enabled: true\n");
        // wait 1.1 passes the 1-second schedule on the wall clock before the 1200 ticks run. A
        // further wait comes before the backup folder is listed.
        List<String> out = run("spawn cow 1 64 1", "/px enable auto-backup", "wait 1.1", "tick 1200", "wait 1",
                "ls performancex-backups");
        // The backup makes the host save the overworld.
        assertTrue(out.contains("[host] saved world minecraft:overworld"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] [AutoBackup] Backup complete: performancex-backup-")));
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[host] performancex-backups/performancex-backup-.*\\.zip \\(\\d+ bytes\\)")));
    }

    @Test
    void autoBackupDisabledBeforeItsStartRunMakesNoBackup() throws Exception {
        // The start run is due 1 second after enable. Disabling at once and then passing 40 ticks
        // and 1 second must start no backup.
        moduleConfig("auto-backup", "run_on_start: true\nrun_on_start_delay_seconds: 1\nbackends:\n  local:\n    enabled: true\n");
        List<String> out = run("/px enable auto-backup", "/px disable auto-backup", "tick 40", "wait 1");
        assertEquals(0, count(out, "[AutoBackup] Starting backup"));
    }

    @Test
    void autoRestartWarnsWritesTheMarkerAndStopsTheServer() throws Exception {
        Path marker = game.resolve(".restart");
        // The marker file lives in the temp game directory; the interval is 1 hour with a 5-minute
        // warning.
        moduleConfig("auto-restart", "restart_interval_hours: 1\nwarn_minutes_before: 5\nmarker_file: " + marker + "\n");
        // 80000 ticks ask for more than the hour's 72000 ticks at 20 TPS.
        List<String> out = run("join Steve", "/px enable auto-restart", "tick 80000", "/px");
        assertTrue(out.contains("[player Steve] [PerformanceX] Server will restart in 5 minutes."));
        assertTrue(out.contains("[host] server shutting down: [PerformanceX] Scheduled restart"));
        // The host stops ticking at 72000, the restart point. The final /px gets no answer because
        // the server is down.
        assertTrue(out.contains("[host] ticked 72000 at 20.0 TPS"));
        assertFalse(out.contains("[console] PerformanceX — Sponge Platform"));
        assertTrue(Files.exists(marker));
    }
}
