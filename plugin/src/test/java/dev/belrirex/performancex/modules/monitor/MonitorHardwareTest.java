/*
 * Checks that /px monitor hardware prints CPU thread count, RAM, OS and Java lines that agree with
 * what the running JVM reports.
 */
package dev.belrirex.performancex.modules.monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import examplehost.bukkit.BukkitExampleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

/** /px monitor hardware on the Bukkit example host. */
class MonitorHardwareTest {

    @Test
    void monitorHardwarePrintsTheMachine() throws Exception {
        List<String> out = BukkitExampleHost.run(List.of("/px enable monitor", "/px monitor hardware"));
        // The expected values come from the same JVM the host runs in.
        int threads = Runtime.getRuntime().availableProcessors();
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[CONSOLE]   │ CPU » ") && l.endsWith("(" + threads + " threads)")));
        // RAM may be shown in GB or MB with a decimal number.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[CONSOLE\\]   │ RAM » [0-9.]+ (GB|MB)")));
        assertTrue(out.contains("[CONSOLE]   │ OS » " + System.getProperty("os.name") + " "
                + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")"));
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[CONSOLE]   │ Java » " + System.getProperty("java.version"))));
    }
}
