/*
 * Holds the tests shared by the NeoForge and legacy Forge starts; a subclass runs the lines on its
 * own example host through host and passes, through the constructor, the texts in which the two
 * differ. Each test writes config.yml and module files with write lines, sets up mobs, items,
 * blocks and tick rate, then reads the host's lines and the log. Module counts include monitor,
 * which is on with no config. Timings rest on the tick rate: at a given rate, ticks map to seconds
 * for the scheduled modules.
 */
package dev.belrirex.performancex.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the NeoForge and the legacy Forge start, which run the same modules; each subclass runs them on
 * its own example host and names the texts in which the two differ.
 */
abstract class ForgeHostTests {

    /**
     * A fresh game folder for each test, so configs written by one never leak into another.
     */
    @TempDir
    Path game;

    /** The mod's name and version in /px, its loader in the goodbye line, and the marks of modules on and off. */
    private final String title, loader, on, off;
    /** How /px reload names the platform, and what a block mined with two drops leaves. */
    private final String reloadPlatform, blockDrops;

    /**
     * Stores the loader-specific texts that the assertions splice into expected lines.
     */
    ForgeHostTests(String title, String loader, String on, String off, String reloadPlatform, String blockDrops) {
        this.title = title;
        this.loader = loader;
        this.on = on;
        this.off = off;
        this.reloadPlatform = reloadPlatform;
        this.blockDrops = blockDrops;
    }

    /** Runs the lines on the host with the Create mod installed. */
    abstract List<String> host(Path game, Map<String, List<String>> mods, List<String> lines) throws Exception;

    /**
     * Always installs Create, named by one of its entity classes, so the integration is found at
     * every start.
     */
    private List<String> run(String... lines) throws Exception {
        return host(game, Map.of("create", List.of("com.simibubi.create.content.contraptions.AbstractContraptionEntity")),
                List.of(lines));
    }

    @Test
    void startsAndAnswersCommands() throws Exception {
        // Enabling nope fails, and the second disable of item-clear fails because the first
        // already turned it off.
        List<String> out = run("/px", "/px modules", "/px debug", "/px reload", "/px enable item-clear",
                "/px enable nope", "/px disable item-clear", "/px disable item-clear", "join Alex 0 64 0", "as Alex /px");
        assertTrue(out.contains("[log] INFO PerformanceX/Integrations Integration active: create (create)"));
        assertTrue(out.contains("[console] PerformanceX (" + title + ") | Modules: 1/29 enabled"));
        assertTrue(out.contains("[console]   " + on + " monitor"));
        assertTrue(out.contains("[console]   " + off + " hopper-limiter"));
        assertTrue(out.contains("[console] [PX] Reload is not supported on " + reloadPlatform + "."));
        assertTrue(out.contains("[console] Enabled module: item-clear"));
        assertTrue(out.contains("[console] Module 'nope' not found or already enabled."));
        assertTrue(out.contains("[console] Disabled module: item-clear"));
        assertTrue(out.contains("[console] Module 'item-clear' not found or already disabled."));
        // Alex never got permission level 2, so no /px reply addressed to him appears.
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[Alex] PerformanceX")), "players without permission level 2 are refused");
        assertTrue(out.contains("[log] INFO PerformanceX PerformanceX (" + loader + ") disabled. Goodbye!"));
    }

    /**
     * With its caps, 30 of 50 redstone updates and 4 of 10 piston extends go ahead. One explosion
     * per tick lets the first break both placed stones and the second break nothing. Only creeper
     * griefing is blocked, and rotten flesh drops of 1 and 2 join into 3. Six zombies are cut to
     * three, two drops of ten stone merge to 20, and the hopper set by the sweep of tick 40 with
     * interval 40 reads 39 at tick 41.
     */
    @Test
    void modulesSwitchedOnInConfigLimitWhatTheHostDoes() throws Exception {
        List<String> out = run(
                "write config/performancex/config.yml modules: {entity-limiter: true, redstone-limiter: true, piston-limiter: true,"
                        + " explosion-optimizer: true, mob-griefing-optimizer: true, drop-merge: true, item-merge: true, hopper-limiter: true}",
                "write config/performancex/modules/entity-limiter.yml {max_monsters_per_chunk: 3, check_interval_ticks: 20, lag_aware: false}",
                "write config/performancex/modules/redstone-limiter.yml {max_updates_per_chunk_per_tick: 30, lag_aware: false}",
                "write config/performancex/modules/piston-limiter.yml {extend: {max_per_chunk_per_tick: 4}, lag_aware: {enabled: false}}",
                "write config/performancex/modules/explosion-optimizer.yml {max_explosions_per_tick: 1, lag_aware: false}",
                "write config/performancex/modules/mob-griefing-optimizer.yml {block_creeper_griefing: true, lag_aware: {enabled: false}}",
                "write config/performancex/modules/item-merge.yml {interval_ticks: 20}",
                "write config/performancex/modules/hopper-limiter.yml {transfer_interval_ticks: 40, lag_aware: {enabled: false}}",
                "spawn zombie 100 64 100 6", "drop stone 10 8 64 8", "drop stone 10 8 64 8", "hopper 30 64 30",
                "redstone 900 64 900 50", "piston extend 1300 64 1300 10",
                "place stone 50 64 50", "place stone 51 64 50", "explode 50 64 50", "place stone 50 64 50", "explode 50 64 50",
                "grief creeper 0 64 0", "grief enderman 0 64 0",
                "kill zombie 0 64 0 rotten_flesh:1 rotten_flesh:2 bone:1", "mine 5 64 5 cobblestone:1 cobblestone:1",
                "tick 41", "list");
        // Eight modules switched on in config plus monitor make nine.
        assertTrue(out.contains("[log] INFO PerformanceX Modules: 9/29 enabled"));
        assertTrue(out.contains("[host] 30/50 redstone updates went ahead"));
        assertTrue(out.contains("[host] 4/10 piston extends went ahead"));
        assertTrue(out.contains("[host] explosion broke 2 blocks"));
        assertTrue(out.contains("[host] explosion broke 0 blocks"));
        assertTrue(out.contains("[host] creeper griefing denied"));
        assertTrue(out.contains("[host] enderman griefing allowed"));
        assertTrue(out.contains("[host] zombie dropped [3 rotten_flesh, 1 bone]"));
        assertTrue(out.contains("[host] block dropped " + blockDrops));
        assertTrue(out.stream().filter(l -> l.startsWith("[host]   zombie at 100, 64, 100")).count() == 3);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host]   item at 8, 64, 8") && l.endsWith(" 20 stone")));
        assertTrue(out.contains("[host]   hopper at 30, 64, 30 cooldown 39"));
    }

    /**
     * The mossy stack differs in data from the two plain ones, so only the plain ones merge: 10
     * and 10 make 20, and the mossy 10 stays alone.
     */
    @Test
    void itemMergeKeepsStacksWithOtherDataApart() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {item-merge: true}",
                "write config/performancex/modules/item-merge.yml {interval_ticks: 20}",
                "drop stone 10 8 64 8", "drop stone 10 8 64 8 mossy", "drop stone 10 8 64 8", "tick 21", "list");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host]   item at 8, 64, 8") && l.endsWith(" 20 stone")));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host]   item at 8, 64, 8") && l.endsWith(" 10 stone mossy")));
    }

    /**
     * Each dimension has its own budget of 30 updates, so the same 30 of 50 line appears once for
     * the overworld and once for the nether.
     */
    @Test
    void limitersCountEachDimensionApartAndCoolHoppersAtTheDefaultInterval() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {redstone-limiter: true, hopper-limiter: true}",
                "write config/performancex/modules/redstone-limiter.yml {max_updates_per_chunk_per_tick: 30, lag_aware: false}",
                "write config/performancex/modules/hopper-limiter.yml {lag_aware: {enabled: false}}",
                "redstone 900 64 900 50", "world minecraft:the_nether", "redstone 900 64 900 50",
                "hopper 30 64 30", "tick 41", "list");
        assertEquals(2, out.stream().filter(l -> l.equals("[host] 30/50 redstone updates went ahead")).count());
        assertTrue(out.contains("[host]   hopper at 30, 64, 30 cooldown 7"), "8 ticks, set by the sweep of tick 40");
    }

    /**
     * At 8 ticks a second the server lags; new zombie spawns are thinned, while the 50 of a saved
     * chunk all load.
     */
    @Test
    void spawnTickOptimizerKeepsMobsOfSavedChunks() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {spawn-tick-optimizer: true}",
                "write config/performancex/modules/spawn-tick-optimizer.yml {check_interval_ticks: 5}",
                "tickrate 8", "tick 6", "spawn zombie 0 64 0 100", "spawn zombie 0 64 0 50 saved");
        assertFalse(out.contains("[host] 100/100 zombie spawned"), "new spawns are thinned out");
        assertTrue(out.contains("[host] 50/50 zombie spawned"), "mobs of a saved chunk are loaded, not spawned");
    }

    /**
     * Three arrows against a cap of 2 per world are swept at tick 20; a new arrow is then refused,
     * while arrows of a saved chunk still load.
     */
    @Test
    void projectileLimiterKeepsProjectilesOfSavedChunks() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {projectile-limiter: true}",
                "write config/performancex/modules/projectile-limiter.yml {max_per_world: 2, sweep_interval_ticks: 20, lag_aware: {enabled: false}}",
                "spawn arrow 0 64 0 3", "tick 21", "spawn arrow 0 64 0 1", "spawn arrow 0 64 0 2 saved");
        assertTrue(out.contains("[host] 0/1 arrow spawned"), "the world is at its cap");
        assertTrue(out.contains("[host] 2/2 arrow spawned"), "arrows of a saved chunk are loaded, not spawned");
    }

    /**
     * The villagers at 3, 64, 3 and at 100, 64, 100 were frozen by the world, so each shows noAI
     * in both listings. The one at 50, 64, 50 is beyond 16 blocks of Alex, so the module freezes
     * it and gives back its AI on disable.
     */
    @Test
    void villagerOptimizerGivesBackOnlyTheAiItTookAway() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {villager-optimizer: true}",
                "write config/performancex/modules/villager-optimizer.yml {sweep_interval_ticks: 20, no_ai_radius: 16, lag_aware: {enabled: false}}",
                "join Alex 0 64 0", "spawn villager 3 64 3 1 noai", "spawn villager 100 64 100 1 noai", "spawn villager 50 64 50",
                "tick 21", "list", "/px disable villager-optimizer", "list");
        // NoAI set by the world stays, near a player and after disable; the far villager frozen by the module wakes.
        assertEquals(2, out.stream().filter("[host]   villager at 3, 64, 3 age 21 noAI"::equals).count());
        assertEquals(2, out.stream().filter("[host]   villager at 100, 64, 100 age 21 noAI"::equals).count());
        assertTrue(out.contains("[host]   villager at 50, 64, 50 age 21 noAI"));
        assertTrue(out.contains("[host]   villager at 50, 64, 50 age 21"));
    }

    /**
     * At 10 ticks a second TPS is under the 19.0 threshold, so the check each second kills the two
     * phantoms and the lag-aware throttler freezes the far zombies. After two seconds mob-clear
     * removes the three plain zombies, and Bob, being named, stays to age 41.
     */
    @Test
    void lagAwareModulesActWhenTheServerSlowsDown() throws Exception {
        List<String> out = run(
                "write config/performancex/config.yml modules: {mob-ai-throttler: true, lag-actions: true, mob-clear: true}",
                "write config/performancex/modules/mob-ai-throttler.yml {check_interval_ticks: 5, no_ai_radius: 16.0}",
                "write config/performancex/modules/lag-actions.yml {check: {interval_seconds: 1, required_consecutive_fails: 1},"
                        + " thresholds: [{tps: 19.0, cooldown: 60, actions: [kill_phantoms]}]}",
                "write config/performancex/modules/mob-clear.yml {interval_seconds: 2, warn_seconds: 1, lag_aware: false}",
                "spawn zombie 100 64 100 3", "spawn zombie 110 64 110 1 named Bob", "spawn phantom 150 64 150 2",
                "tickrate 10", "tick 21", "list", "tick 20", "list");
        assertTrue(out.contains("[log] INFO PerformanceX [LagActions] Killed 2 phantoms."));
        assertTrue(out.contains("[host]   zombie at 100, 64, 100 age 21 noAI"));
        assertTrue(out.contains("[log] INFO PerformanceX [mob-clear] Cleared 3 mobs."));
        assertTrue(out.contains("[host]   zombie 'Bob' at 110, 64, 110 age 41"));
    }

    /**
     * The neighbouring block 21, 64, 20 has its own count, so its three pushes all go ahead.
     */
    @Test
    void antiLagMachineStopsPistonSpamAtOnePlace() throws Exception {
        // The rate is averaged over 5 s, so above 10 a second is the 55th push there within the window.
        List<String> out = run("write config/performancex/config.yml modules: {anti-lag-machine: true}",
                "piston extend 20 64 20 60", "piston extend 20 64 20 3", "piston extend 21 64 20 3");
        assertTrue(out.contains("[log] WARN PerformanceX [AntiLagMachine] Detected: Piston spam at minecraft:overworld 20,64,20"));
        assertTrue(out.contains("[host] 54/60 piston extends went ahead"));
        assertTrue(out.contains("[host] 0/3 piston extends went ahead"), "the place stays suppressed");
        assertTrue(out.contains("[host] 3/3 piston extends went ahead"), "the next block is not");
    }

    /**
     * At 2000 ticks a second the host should keep pace with real time. The 3s and 1s warnings come
     * before /px, which counts monitor and auto-restart as two modules on. The restart runs on the
     * hundredth tick, and after it halts the server the final /px prints nothing.
     */
    @Test
    void autoRestartWarnsThenHaltsTheServerOnSchedule() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {auto-restart: true}",
                "write config/performancex/modules/auto-restart.yml {schedule: every 5s, warnings: [3s, 1s]}",
                "tickrate 2000", "tick 99", "/px", "tick 1", "wait 300", "/px");
        List<String> seen = out.stream().filter(l -> l.contains("[AutoRestart]") || l.startsWith("[console] PerformanceX (")
                || l.equals("[console] Server halted")).toList();
        assertEquals(List.of("[log] INFO PerformanceX [AutoRestart] Server restarting in 3s!",
                "[log] INFO PerformanceX [AutoRestart] Server restarting in 1s!",
                "[console] PerformanceX (" + title + ") | Modules: 2/29 enabled",
                "[log] INFO PerformanceX [AutoRestart] Executing scheduled restart...",
                "[console] Server halted"), seen, "100 ticks of 50 ms; no command is run after the halt");
    }

    /**
     * The backup runs at start with no delay and no pre-save, archiving the world folder named in
     * include_paths as one source.
     */
    @Test
    void autoBackupPacksTheWorldOnceWhenItIsListedToo() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {auto-backup: true}",
                "write config/performancex/modules/auto-backup.yml {run_on_start: true, run_on_start_delay_seconds: 0,"
                        + " pre_backup_save: false, include_paths: [./world], backends: {local: {enabled: true}}}",
                "write world/level.dat x", "tick 30", "wait 1000");
        assertTrue(out.contains("[log] INFO PerformanceX [AutoBackup] Archiving 1 source(s)..."));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[log] INFO PerformanceX [AutoBackup] Backup complete")));
    }

    /**
     * The schedule is every second, but the due check runs only every 1200 ticks, so after 1199
     * ticks the /px modules line still comes before any backup. The next tick reaches 1200 and
     * starts it.
     */
    @Test
    void autoBackupRunsWhenTheMinuteCheckFindsItDue() throws Exception {
        List<String> out = run("write config/performancex/config.yml modules: {auto-backup: true}",
                "write config/performancex/modules/auto-backup.yml {schedule: every 1s, pre_backup_save: false, include_paths: [config],"
                        + " backends: {local: {enabled: true}}}",
                "tickrate 1000", "tick 1199", "wait 300", "/px modules", "tick 1", "wait 1000");
        // The archive name after the colon is cut off so the lines compare equal whatever name the
        // backup gets.
        List<String> seen = out.stream().filter(l -> l.equals("[console]   " + off + " hopper-limiter") || l.contains("[AutoBackup] Starting backup")
                || l.contains("[AutoBackup] Backup complete")).map(l -> l.replaceAll(": performancex-backup-.*", "")).toList();
        assertEquals(List.of("[console]   " + off + " hopper-limiter", "[log] INFO PerformanceX [AutoBackup] Starting backup",
                "[log] INFO PerformanceX [AutoBackup] Backup complete"), seen, "the check runs every 1200 ticks");
        // Files.list opens a directory stream, which the try block closes; exactly one zip must be
        // in the backup folder.
        try (var zips = Files.list(game.resolve("performancex-backups"))) {
            assertEquals(1, zips.filter(p -> p.toString().endsWith(".zip")).count());
        }
    }
}
