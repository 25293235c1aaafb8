/*
 * Runs the server-wide modules (notifications, monitor, status, lag-actions, auto-restart,
 * profiler, perf-display) on the Bukkit example host through console scripts and checks the
 * printed lines. The notifications test starts a local HttpServer on an ephemeral port and records
 * the request bodies sent to it, so Discord delivery can be counted. The lag tests make ticks slow
 * with "lag" or "tickrate" so that TPS falls below the configured thresholds, then let it recover.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** notifications, monitor, status, lag-actions, auto-restart, profiler and perf-display on the Bukkit example host. */
class ServerModulesTest extends BukkitModuleRun {

    /**
     * One tier fires at TPS below 18 with a 60-second cooldown and broadcasts the message. A
     * single failed check each second is enough to trigger it.
     */
    private static final String LAG_ALERT = "thresholds:\n  - tps: 18.0\n    cooldown: 60\n    message: \"<red>Server lag: TPS {tps}\"\n"
            + "    actions: [broadcast]\ncheck:\n  interval_seconds: 1\n  required_consecutive_fails: 1\n";

    @Test
    void notificationsReachPlayersAndTheDiscordWebhookUnlessMuted() throws Exception {
        // The handler runs on the HttpServer's threads while the test reads the list, so a
        // thread-safe list is used.
        List<String> posted = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS choose a free port, which is read back with getAddress().getPort()
        // when building the webhook URL.
        HttpServer discord = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        discord.createContext("/webhook", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                posted.add(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            // A 204 status with length -1 sends no response body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        discord.start();
        try {
            moduleConfig("notifications", "discord:\n  webhook_url: http://127.0.0.1:" + discord.getAddress().getPort() + "/webhook\n");
            moduleConfig("lag-actions", LAG_ALERT);
            // Alex mutes himself before the lag starts. "/px notify" from the console checks the
            // players-only reply.
            List<String> out = run("/px enable notifications", "/px enable monitor", "/px enable lag-actions", "join Steve", "op Steve",
                    "join Alex", "op Alex", "as Alex /px notify off", "/px notify", "lag 60", "tick 25");
            assertTrue(anyStartsWith(out, "[Steve] Server lag: TPS "));
            assertEquals(0, count(out, "[Alex] Server lag"));
            assertTrue(out.contains("[Alex] [PX] PerformanceX notifications muted."));
            assertTrue(out.contains("[CONSOLE] [PX] Only players can use this command."));
            // The 60-second cooldown lets the alert fire only once in 25 ticks, so exactly one
            // POST reaches the webhook.
            assertEquals(1, posted.size());
            assertTrue(posted.get(0).startsWith("{\"content\":\"[PX] Server lag: TPS "));
        } finally {
            // Stops the listener even if an assertion fails, so its port and threads are freed.
            discord.stop(0);
        }
    }

    @Test
    void monitorAndStatusReportTheHostsTickFigures() throws Exception {
        List<String> out = run("/px enable monitor", "/px enable status", "join Steve", "lag 60", "tick 30", "/px monitor",
                "/px monitor bogus", "/px status");
        String tps = answer(out, "/px monitor", 1).stream().filter(l -> l.contains("TPS » ")).findFirst().orElseThrow();
        // Takes the one-minute TPS, which is the figure between "» " and the first comma on the
        // TPS line.
        double tps1m = Double.parseDouble(tps.substring(tps.indexOf("» ") + 2, tps.indexOf(',')));
        assertTrue(tps1m > 10 && tps1m < 18, tps);
        String mspt = answer(out, "/px monitor", 1).stream().filter(l -> l.contains("MSPT » ")).findFirst().orElseThrow();
        // With 60 ms of lag per tick, the reported MSPT must be above the 50 ms that a 20 TPS tick
        // allows.
        assertTrue(Double.parseDouble(mspt.substring(mspt.indexOf("» ") + 2, mspt.indexOf(" ms"))) > 50, mspt);
        // An unknown argument still prints the monitor panel and not an error.
        assertTrue(anyStartsWith(answer(out, "/px monitor bogus", 1), "[CONSOLE]   │ TPS » "));
        List<String> status = answer(out, "/px status", 1);
        assertTrue(anyStartsWith(status, "[CONSOLE]   │ TPS » "), status.toString());
        assertTrue(status.contains("[CONSOLE]   │ Players 1 · Entities 1 · Chunks 9"), status.toString());
    }

    @Test
    void lagActionsRunTheirTierWhileTpsIsLowAndRecoverAfterwards() throws Exception {
        // Two consecutive failed checks are needed before the tier runs. The tier runs the "px
        // lagactions test" command with the live TPS and throttles spawns. Two passing checks send
        // the recovery message.
        moduleConfig("lag-actions", "check:\n  interval_seconds: 1\n  required_consecutive_fails: 2\nthresholds:\n"
                + "  - tps: 18.0\n    cooldown: 60\n    command: \"px lagactions test {tps}\"\n    actions: [run_command, throttle_spawns]\n"
                + "recovery:\n  recovery_message: \"<green>TPS recovered: {tps}\"\n  required_consecutive_passes: 2\n");
        List<String> out = run("/px enable notifications", "/px enable monitor", "/px enable lag-actions", "join Steve", "op Steve",
                "/px lagactions test 12", "/px lagactions bogus", "lag 60", "tick 45", "list settings world", "lag 0", "tick 200");
        assertTrue(out.contains("[CONSOLE] --- Lag Actions Test (TPS = 12.0) ---"));
        assertTrue(out.contains("[CONSOLE] Unknown subcommand. Use /px lagactions help."));
        // The TPS under 60 ms lag falls between 10 and 19, so its text starts with "1".
        assertTrue(anyStartsWith(answer(out, "tick 45", 1), "[CONSOLE] --- Lag Actions Test (TPS = 1"));
        // The host's world starts at monster 70 and animal 10, as the next test shows, and one
        // throttle halves them to 35 and 5.
        assertEquals(1, count(answer(out, "list settings world", 1), "monster-limit=35 animal-limit=5"));
        assertTrue(anyStartsWith(answer(out, "tick 200", 1), "[Steve] TPS recovered: "));
    }

    @Test
    void overlappingSpawnThrottlesRestoreTheOriginalSpawnLimits() throws Exception {
        // Two tiers, at 18 and 12 TPS, each throttle spawns for 10 seconds, so the second throttle
        // is applied on top of the first.
        moduleConfig("lag-actions", "check:\n  interval_seconds: 1\n  required_consecutive_fails: 1\nthresholds:\n"
                + "  - tps: 18.0\n    cooldown: 60\n    actions: [throttle_spawns]\n  - tps: 12.0\n    cooldown: 60\n    actions: [throttle_spawns]\n"
                + "spawn_throttle:\n  duration_seconds: 10\n");
        List<String> out = run("/px enable monitor", "/px enable lag-actions", "tickrate 15", "tick 25", "tickrate 5", "tick 25",
                "list settings world", "tickrate 20", "tick 400", "list settings world");
        // The two throttles halve twice, rounding down: 70 becomes 35 and then 17, and 10 becomes
        // 5 and then 2.
        assertTrue(answer(out, "list settings world", 1).get(0).contains("monster-limit=17 animal-limit=2"));
        // After recovery, the limits return to 70 and 10, not to the 35 and 5 that the second
        // throttle started from.
        assertTrue(answer(out, "list settings world", 2).get(0).contains("monster-limit=70 animal-limit=10"));
    }

    @Test
    void restartCountsDownWithWarningsAndStopsTheHost() throws Exception {
        // With warnings at 5s and 2s, a restart scheduled in 6s sends both warnings and then the
        // final message within 200 ticks.
        moduleConfig("auto-restart", "warnings: [\"5s\", \"2s\"]\nmessages:\n  warning: \"<yellow>Restart in {time}\"\n"
                + "  final: \"<red>Restarting now\"\n");
        List<String> out = run("/px enable notifications", "/px enable auto-restart", "join Steve", "op Steve", "/px restart in xyz",
                "/px restart schedule", "/px restart in 6s", "tick 200", "/px version");
        assertTrue(out.contains("[CONSOLE] [PX] Invalid time format xyz. Examples: 30s | 5m | 1h."));
        assertTrue(answer(out, "/px restart schedule", 1).containsAll(List.of("[CONSOLE]     · every 12h    — every 12 hours from server start",
                "[CONSOLE]     · at 03:00     — daily at 03:00 server time", "[CONSOLE]     · at 03:00, 15:00 — multiple daily times")));
        assertEquals(List.of("[Steve] Restart in 5s", "[Steve] Restart in 2s", "[Steve] Restarting now"),
                answer(out, "tick 200", 1).stream().filter(l -> l.startsWith("[Steve]")).toList());
        assertTrue(out.contains("[LOG INFO] Stopping the server"));
        // The host stops at the restart, so the "/px version" step after it is never read as
        // input.
        assertEquals(0, count(out, "[INPUT] /px version"));
    }

    @Test
    void profilerReportsTheSampledTicks() throws Exception {
        // "abc" is rejected, and "5" starts a five-second profile, which the 110 lagged ticks are
        // long enough to finish.
        List<String> out = run("/px enable monitor", "/px enable profiler", "/px profile abc", "/px profile 5", "lag 20", "tick 110");
        assertTrue(out.contains("[CONSOLE] Invalid duration. Usage: /px profile [5-300]"));
        assertTrue(out.contains("[CONSOLE]  │ Duration    · 5s (5 samples)"));
        assertTrue(anyStartsWith(out, "[CONSOLE]  │ Avg MSPT    · "));
    }

    @Test
    void perfDisplayPlacesAHologramWithTheLiveFigures() throws Exception {
        // Placing from the console is refused. Steve's placement creates the "stats" hologram, and
        // removing it leaves one entity in the world.
        List<String> out = run("/px enable monitor", "/px enable perf-display", "join Steve", "op Steve", "/px display place",
                "as Steve /px display place stats", "tick 25", "list entities world", "/px display bogus", "/px display remove stats",
                "list entities world");
        assertTrue(out.contains("[CONSOLE] Only players can place holograms."));
        assertTrue(out.contains("[Steve] Hologram 'stats' placed at world 0.0 65.5 0.0."));
        List<String> placed = answer(out, "list entities world", 1);
        // The header line sits at 66.0 while the reported placement point is 65.5, so the checks
        // match both figures exactly.
        assertTrue(placed.contains("[HOST] TEXT_DISPLAY at 0.0 66.0 0.0 text=\"─── Server Health ───"), placed.toString());
        assertTrue(anyStartsWith(placed, "[HOST] Players  1"));
        assertTrue(out.contains("[CONSOLE] Unknown sub-action. Usage: /px display <place|remove|list> [name]"));
        assertTrue(answer(out, "list entities world", 2).contains("[HOST] 1 entity in world"));
    }
}
