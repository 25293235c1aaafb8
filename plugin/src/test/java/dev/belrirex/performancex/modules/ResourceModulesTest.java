/*
 * Runs resource and traffic modules (heap, GC, CPU, disk, Bedrock clients, chat, commands,
 * packets) on the Bukkit example host and checks the lines the host prints. Each test writes a
 * module's YAML with moduleConfig, passes a script of console commands and host actions to run,
 * and then inspects the output. answer picks out the lines printed after a given occurrence of a
 * script step. The heap tests keep a large array alive so the heap threshold is crossed, and the
 * CPU test keeps a spinning thread running so the CPU threshold is crossed.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.lang.ref.Reference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;

/**
 * ram-optimizer, gc-pressure-monitor, cpu-stabilizer, disk-io-throttler, geyser-support, chat-throttler,
 * command-throttler and packet-limiter on the Bukkit example host.
 */
class ResourceModulesTest extends BukkitModuleRun {

    /**
     * Checks the heap every second with a 1 % threshold and a one-second cooldown, and notifies
     * players. Any heap in real use passes that threshold, so a GC request and a "Heap at {heap}%"
     * message can fire within the 25 ticks the tests run.
     */
    private static final String RAM_GC_EVERY_SECOND = "check:\n  interval_seconds: 1\nthreshold_gc:\n  threshold_percent: 1\n"
            + "  cooldown_seconds: 1\n  notify: true\n  message: \"<yellow>Heap at {heap}%\"\n";

    /** Heap the test holds, so that used heap stays above the 1 % threshold. */
    private static long[] holdHeap() {
        // Dividing by 8 (bytes per long) and by 40 makes the array about 2.5 % of the maximum
        // heap. For example, a 4 GiB maximum gives 13,421,772 longs, about 102 MiB. The cap keeps
        // the length below the array size limit when the heap is very large.
        return new long[(int) Math.min(Integer.MAX_VALUE - 8, Runtime.getRuntime().maxMemory() / 8 / 40)];
    }

    @Test
    void ramOptimizerRequestsAGcAndTellsPlayersWhenHeapPassesTheThreshold() throws Exception {
        long[] held = holdHeap();
        moduleConfig("ram-optimizer", RAM_GC_EVERY_SECOND);
        List<String> out = run("/px enable notifications", "/px enable ram-optimizer", "join Steve", "op Steve", "tick 25");
        // Keeps the array reachable until the whole script has run, so the collector cannot
        // reclaim it while the ticks are measuring the heap.
        Reference.reachabilityFence(held);
        // Only the lines printed for the "tick 25" step are checked, and Steve receives the
        // message because he was opped after notifications were enabled.
        assertTrue(anyStartsWith(answer(out, "tick 25", 1), "[Steve] Heap at "), out.toString());
    }

    @Test
    void gcPressureMonitorWarnsWhenCollectionsTakeTime() throws Exception {
        long[] held = holdHeap();
        moduleConfig("ram-optimizer", RAM_GC_EVERY_SECOND);
        // A warning threshold of 0.0 % means any measured GC time triggers the warning. The
        // ram-optimizer config above triggers collections so that there is GC time to measure.
        moduleConfig("gc-pressure-monitor", "check_interval_seconds: 1\ngc_time_percent_warn: 0.0\n");
        List<String> out = run("/px enable gc-pressure-monitor", "/px enable ram-optimizer", "lag 30", "tick 45");
        Reference.reachabilityFence(held);
        assertTrue(anyStartsWith(out, "[LOG WARNING] [PerformanceX] [GC Pressure] GC time: "), out.toString());
    }

    /** A plug-in whose move listener always throws. */
    public static final class BrokenPlugin extends JavaPlugin implements Listener {
        @Override public void onEnable() { getServer().getPluginManager().registerEvents(this, this); }

        /**
         * Every PlayerMoveEvent therefore produces an error. The three moves in the CPU test reach
         * the crash guardian's max_errors of 3.
         */
        @EventHandler public void onMove(PlayerMoveEvent event) { throw new IllegalStateException("broken"); }
    }

    @Test
    void cpuStabilizerAlertsOnLoadDisablesAnErroringPluginAndReportsAHang() throws Exception {
        // The CPU threshold of 0.001 % is low enough that the spinning thread below exceeds it.
        // max_errors 3 matches the three moves. The one-second watchdog timeout and check interval
        // are what the "lag 2100" step before the last tick is set against.
        moduleConfig("cpu-stabilizer", "cpu_monitor:\n  interval_seconds: 1\n  threshold_percent: 0.001\n  notify: true\n"
                + "  message: \"<yellow>CPU at {cpu}%\"\ncrash_guardian:\n  max_errors: 3\nwatchdog:\n  timeout_seconds: 1\n"
                + "  check_seconds: 1\n");
        // A busy thread keeps the process's CPU load above the threshold while the ticks sleep.
        AtomicBoolean running = new AtomicBoolean(true);
        // Busy-waits until running is cleared. onSpinWait only hints to the CPU and does not yield
        // the core.
        Thread busy = new Thread(() -> { while (running.get()) Thread.onSpinWait(); });
        // As a daemon thread it cannot keep the JVM alive if the flag is never cleared.
        busy.setDaemon(true);
        busy.start();
        List<String> out;
        try {
            // Calls the host directly instead of run, because it needs the extra
            // --plugin-installed argument to load BrokenPlugin under the name "Broken" at version
            // 1.0.
            out = BukkitExampleHost.run(List.of("/px enable notifications", "/px enable cpu-stabilizer", "join Steve",
                    "op Steve", "move Steve 1 64 1", "move Steve 2 64 1", "move Steve 3 64 1", "list plugins", "lag 20", "tick 65",
                    "lag 2100", "tick"), "--root", server.toString(), "--plugin-installed", "Broken:1.0:" + BrokenPlugin.class.getName());
        } finally {
            // Stops the spinner even if the host run throws, so later tests do not run next to a
            // busy core.
            running.set(false);
        }
        assertTrue(out.contains("[Steve] [PerformanceX] Plugin Broken auto-disabled — it generated 3 errors in 60s."), String.join("\n", out));
        assertTrue(out.contains("[HOST] plugin Broken v1.0 disabled"));
        assertTrue(anyStartsWith(answer(out, "tick 65", 1), "[Steve] CPU at "), answer(out, "tick 65", 1).toString());
        assertTrue(anyStartsWith(out, "[LOG SEVERE] [PerformanceX] [CpuStabilizer] Main thread has not responded for "));
    }

    @Test
    void diskIoThrottlerSuppressesAutoSaveWhileChunkSavesExceedTheBudget() throws Exception {
        moduleConfig("disk-io-throttler", "max_chunk_saves_per_second: 2\n");
        // With a budget of two chunk saves per second, the three unloads between the two 1100 ms
        // ticks exceed the budget. Auto-save is expected to be off at the first "list settings
        // world" and back on after 200 more ticks.
        List<String> out = run("/px enable disk-io-throttler", "lag 1100", "tick", "lag 0", "chunk unload world 1 1",
                "chunk unload world 1 0", "chunk unload world 0 1", "lag 1100", "tick", "lag 0", "chunk unload world -1 1", "tick 40",
                "list settings world", "tick 200", "list settings world");
        assertTrue(anyStartsWith(answer(out, "list settings world", 1), "[HOST] time=") && answer(out, "list settings world", 1).get(0).contains("autosave=false"));
        assertTrue(answer(out, "list settings world", 2).get(0).contains("autosave=true"));
    }

    @Test
    void geyserSupportLowersDistancesCapsEntitiesAndLimitsExplosionsForBedrockPlayers() throws Exception {
        // With a cap of 3 entities, a one-second sweep and at most 2 explosions per second, the
        // third TNT explosion in the script is the one expected to be cancelled.
        moduleConfig("geyser-support", "entity_cap: 3\nentity_cap_sweep_seconds: 1\nexplosion_protection:\n  max_per_second: 2\n");
        // The name ".Bedrock" is detected as a Bedrock player, while "Java" is not. "/px geyser
        // bogus" checks the unknown-subcommand reply.
        List<String> out = run("/px enable geyser-support", "join Java", "join .Bedrock", "tick 5", "/px geyser list", "/px geyser bogus",
                "spawn ZOMBIE world 3 64 3 6", "tick 20", "list players", "explode TNT world 5 64 5 1", "explode TNT world 5 64 5 1",
                "explode TNT world 5 64 5 1");
        assertTrue(out.contains("[LOG INFO] [PerformanceX] [GeyserSupport] Bedrock player joined: .Bedrock (via UUID-heuristic)"));
        assertEquals(List.of("[CONSOLE] --- Bedrock Players (1) ---", "[CONSOLE]   - .Bedrock"), answer(out, "/px geyser list", 1));
        assertTrue(out.contains("[CONSOLE] Unknown subcommand. Use /px geyser help."));
        List<String> players = answer(out, "list players", 1);
        assertTrue(players.contains("[HOST] player Java in world at 0.0 64.0 0.0 view-distance=10 simulation-distance=10 hidden-entities=0"));
        // Only the Bedrock player gets the lower distances (6 and 4) and hidden entities. The Java
        // player keeps 10 and 10 with nothing hidden.
        assertTrue(players.contains("[HOST] player .Bedrock in world at 0.0 64.0 0.0 view-distance=6 simulation-distance=4 hidden-entities=4"),
                players.toString());
        assertEquals("[HOST] explosion cancelled", answer(out, "explode TNT world 5 64 5 1", 3).get(0));
    }

    @Test
    void geyserSupportShowsHiddenLabelsAgainWhenDisabled() throws Exception {
        moduleConfig("geyser-support", "entity_cap_sweep_seconds: 1\n");
        // item-despawn is enabled as well, and the dropped diamond is what shows up as one hidden
        // entity. Disabling geyser-support must set the count back to 0.
        List<String> out = run("/px enable item-despawn", "/px enable geyser-support", "join .Bedrock", "tick 5",
                "drop DIAMOND 1 world 3 64 3", "tick 25", "list players", "/px disable geyser-support", "list players");
        assertTrue(answer(out, "list players", 1).get(0).endsWith(" hidden-entities=1"), out.toString());
        assertTrue(answer(out, "list players", 2).get(0).endsWith(" hidden-entities=0"), answer(out, "list players", 2).toString());
    }

    @Test
    void chatThrottlerCancelsFloodsAndMutesTheSender() throws Exception {
        // Two messages per 60-second window and a mute threshold of 1 mean the third message earns
        // a warning and then a mute. Commands allow one per window.
        moduleConfig("chat-throttler", "chat:\n  max_messages: 2\n  window_seconds: 60\n  mute_threshold: 1\n"
                + "  warning_message: \"&cSlow down!\"\ncommands:\n  max_commands: 1\n  window_seconds: 60\n");
        List<String> out = run("/px enable chat-throttler", "join Alex", "chat Alex one", "chat Alex two", "chat Alex three",
                "chat Alex four", "chat Alex five", "as Alex /foo", "as Alex /foo");
        assertTrue(out.contains("[LOG INFO] <Alex> two"));
        // "one" and "two" pass. "three" is cancelled with the warning, with its colour code "&c"
        // stripped from the printed text.
        assertEquals(List.of("[Alex] Slow down!"), answer(out, "chat Alex three", 1));
        // By "five" the sender is muted, so the message is dropped with no reply at all.
        assertEquals(List.of(), answer(out, "chat Alex five", 1));
        // The second "/foo" within the window exceeds max_commands 1 and gets the same warning.
        assertEquals("[Alex] Slow down!", answer(out, "as Alex /foo", 2).get(0));
    }

    @Test
    void commandThrottlerBlocksPatternsAndCommandsOnCooldown() throws Exception {
        // The Java literal becomes the YAML string "^/op\\b", which is the regex ^/op\b. It
        // matches "/op Alex" but not "/opx", because of the word boundary. "version" gets a
        // 60-second cooldown.
        moduleConfig("command-throttler", "cooldowns:\n  version: 60\nblocked_patterns: [\"^/op\\\\b\"]\nblocked_message: \"&cBlocked.\"\n");
        List<String> out = run("/px enable command-throttler", "join Alex", "as Alex /op Alex", "as Alex /version", "as Alex /version",
                "as Alex /opx");
        assertEquals(List.of("[Alex] Blocked."), answer(out, "as Alex /op Alex", 1));
        // The first "/version" passes through to the host, which does not know it. The second
        // falls within the cooldown and is blocked.
        assertEquals(List.of("[Alex] Unknown command. Type \"/help\" for help."), answer(out, "as Alex /version", 1));
        assertEquals(List.of("[Alex] Blocked."), answer(out, "as Alex /version", 2));
        assertEquals("[Alex] Unknown command. Type \"/help\" for help.", answer(out, "as Alex /opx", 1).get(0));
    }

    @Test
    void packetLimiterWarnsPlayersWhoSendTooManyPackets() throws Exception {
        moduleConfig("packet-limiter", "packets_per_second: 5\nwindow_ms: 60000\nwarn_message: \"&eToo many packets\"\n");
        // Alex joined before the module was enabled, and his 5 packets equal the limit of 5 per
        // second without a warning. Bob's 6 go over it. After the module is disabled, Bob's 20
        // packets pass with no warning.
        List<String> out = run("join Alex", "/px enable packet-limiter", "packets Alex 5", "join Bob", "packets Bob 6",
                "/px disable packet-limiter", "packets Bob 20");
        assertEquals(List.of("[HOST] 5 packets handled"), answer(out, "packets Alex 5", 1));
        assertEquals(List.of("[HOST] 6 packets handled", "[Bob] Too many packets"), answer(out, "packets Bob 6", 1));
        assertEquals("[HOST] 20 packets handled", answer(out, "packets Bob 20", 1).get(0));
    }
}
