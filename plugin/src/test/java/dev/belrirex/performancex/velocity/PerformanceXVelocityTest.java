/*
 * Tests that drive the PerformanceX Velocity plug-in through VelocityExampleHost with scripted
 * input lines, then check the printed lines for expected messages. Each test can first write
 * per-module YAML with moduleConfig, then hand its script to run. Some tests take the index of a
 * `list` answer printed after modules are disabled, and use count from that index to prove nothing
 * was reported afterwards.
 */
package dev.belrirex.performancex.velocity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.velocity.VelocityExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Velocity start, run on the example host. */
class PerformanceXVelocityTest {

    /**
     * JUnit gives each test a new directory, so config files written by one test never reach
     * another.
     */
    @TempDir
    Path proxy;

    /**
     * Passes the proxy directory and the script lines to VelocityExampleHost.run and returns the
     * lines it gives back.
     */
    private List<String> run(String... lines) throws Exception {
        return VelocityExampleHost.run(proxy, List.of(lines));
    }

    /**
     * Writes plugins/performancex/modules/ID.yml under the proxy root, creating folders; tests
     * call it before run so the file is in place when the host starts.
     */
    private void moduleConfig(String id, String yaml) throws Exception {
        Path file = proxy.resolve("plugins/performancex/modules/" + id + ".yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    /**
     * Counts lines from index `from` onward that contain text; a from of -1, as indexOf gives for
     * a missing line, makes subList throw and fails the test.
     */
    private static long count(List<String> out, int from, String text) {
        return out.subList(from, out.size()).stream().filter(l -> l.contains(text)).count();
    }

    @Test
    void commandsAnswer() throws Exception {
        List<String> out = run("server lobby", "/px", "/px status", "/px modules", "/px reload",
            "/px enable nope", "/px disable cpu-stabilizer", "/px enable cpu-stabilizer", "/px what");
        // With the default config, seven of the eight modules are on and auto-restart is the one
        // shown off.
        assertTrue(out.contains("[console] Modules: 7 / 8 active"));
        assertTrue(out.contains("[console]   lobby: 0 players"));
        assertTrue(out.contains("[console] [off] auto-restart"));
        assertTrue(out.contains("[console] [PerformanceX] Configuration reloaded."));
        assertTrue(out.contains("[console] [PerformanceX] Unknown module: nope"));
        assertTrue(out.contains("[console] [PerformanceX] Disabled: cpu-stabilizer"));
        assertTrue(out.contains("[console] [PerformanceX] Enabled: cpu-stabilizer"));
        assertTrue(out.contains("[console] Usage: /px [version|status|modules|reload|enable <id>|disable <id>]"));
        assertTrue(Files.exists(proxy.resolve("plugins/performancex/config.yml")));
    }

    @Test
    void fourthConnectionFromOneAddressIsRefused() throws Exception {
        List<String> out = run("login A 10.0.0.5", "login B 10.0.0.5", "login C 10.0.0.5", "login D 10.0.0.5",
            "login G 10.0.0.5", "login E 10.0.0.6", "/px disable connection-limiter", "login F 10.0.0.5");
        assertTrue(out.contains("[D disconnected] Too many connections from your IP."));
        assertTrue(out.contains("[G disconnected] Too many connections from your IP."));
        assertTrue(out.contains("[host] E logged in from 10.0.0.6"));
        assertTrue(out.contains("[host] F logged in from 10.0.0.5"));
    }

    @Test
    void aPlayerLeavingFreesASlotForTheAddress() throws Exception {
        List<String> out = run("login A 10.0.0.5", "login B 10.0.0.5", "login C 10.0.0.5", "quit A",
            "login D 10.0.0.5", "login E 10.0.0.5");
        assertTrue(out.contains("[host] D logged in from 10.0.0.5"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[E disconnected]")));
    }

    @Test
    void chatFloodIsFilteredAndKicked() throws Exception {
        // "hi" passes, the five quick messages after it are dropped and A is kicked; with the
        // filter disabled, B's second message reaches lobby.
        List<String> out = run("server lobby", "login A 10.0.0.5", "chat A hi", "chat A 1", "chat A 2", "chat A 3",
            "chat A 4", "chat A 5", "login B 10.0.0.6", "/px disable spam-filter", "chat B x", "chat B y");
        assertTrue(out.contains("[server lobby] <A> hi"));
        assertEquals(5, count(out, 0, "[host] chat from A dropped"));
        assertTrue(out.contains("[A disconnected] Kicked for chat spam."));
        assertTrue(out.contains("[server lobby] <B> y"));
    }

    @Test
    void lagActionsAlertAndKickWhileEnabledOnly() throws Exception {
        // Cooldown 0 and a tier-3 limit of one player means Far, with 300 ms ping, is kicked while
        // Admin receives the alert.
        moduleConfig("lag-actions", "max_players_during_tier3: 1\ncooldown_seconds: 0\n");
        List<String> out = run("login Admin 10.0.0.5", "grant Admin performancex.admin", "login Far 10.0.0.6",
            "ping Far 300", "wait 1000", "lag 3000", "wait 2500", "/px disable lag-actions", "wait 200", "list",
            "wait 4500");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Admin] [PerformanceX] CRITICAL proxy lag — TPS ")));
        assertTrue(out.contains("[Far disconnected] [PerformanceX] Proxy overloaded — please reconnect shortly."));
        // This `list` answer comes after the disable, so any "proxy lag" line past it would mean
        // the module kept running.
        int disabled = out.indexOf("[host] online: Admin(10.0.0.5)");
        assertEquals(0, count(out, disabled, "proxy lag"));
    }

    @Test
    void autoRestartRunsOnScheduleOnlyWhileEnabled() throws Exception {
        moduleConfig("auto-restart", "restart_at_minutes: 0\n");
        // The first enable and disable cancel the schedule, so A is still listed after 11 s; only
        // the second enable restarts the proxy, leaving one listing.
        List<String> out = run("login A 10.0.0.5", "/px enable auto-restart", "/px disable auto-restart",
            "wait 11000", "list", "/px enable auto-restart", "wait 11000", "list");
        assertEquals(1, count(out, 0, "[host] online: A(10.0.0.5)"));
        assertTrue(out.contains("[A] [PerformanceX] The proxy will restart in 0 minutes."));
        assertTrue(out.contains("[A disconnected] [PerformanceX] Scheduled restart — reconnect shortly."));
        assertTrue(out.contains("[host] proxy shutting down: PerformanceX scheduled restart"));
    }

    @Test
    void monitorsReportWhileEnabledOnly() throws Exception {
        // Interval 300 ms with thresholds of 1 or 0 makes each monitor report within the 1200 ms
        // wait.
        moduleConfig("player-count-monitor", "check_interval_ms: 300\nmax_players_per_server: 1\n");
        moduleConfig("ram-optimizer", "check_interval_ms: 300\ngc_threshold_pct: 0\n");
        moduleConfig("cpu-stabilizer", "check_interval_ms: 300\nwarn_threshold_pct: 0.0\n");
        List<String> out = run("server lobby", "login A 10.0.0.5", "wait 1200", "/px status",
            "/px disable player-count-monitor", "/px disable ram-optimizer", "/px disable cpu-stabilizer",
            "wait 200", "list", "wait 1000");
        assertTrue(out.contains("[log] WARNING PerformanceX: [PerformanceX] Backend 'lobby' has 1 players (threshold: 1)."));
        assertTrue(out.contains("[log] INFO PerformanceX: [PerformanceX] Player distribution: lobby=1 total=1"));
        assertTrue(count(out, 0, "— requesting GC.") > 0);
        assertTrue(count(out, 0, "Proxy CPU load at") > 0);
        assertTrue(out.contains("[console] Players:     1"));
        // This listing follows the three disables; none of the monitors may log past it.
        int disabled = out.indexOf("[host] online: A(10.0.0.5, lobby)");
        assertEquals(0, count(out, disabled, "Player distribution"));
        assertEquals(0, count(out, disabled, "requesting GC"));
        assertEquals(0, count(out, disabled, "Proxy CPU load"));
        // /px status ran while the monitors were enabled, so it must not print the inactive
        // notice.
        assertFalse(out.contains("[console] [PerformanceX] Monitor not active."));
    }
}
