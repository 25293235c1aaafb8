/*
 * Drives the world-pregen module through the Bukkit example host. One test runs a circle job
 * through start, status, pause, debug, resume and completion, then counts the generated chunks.
 * The other slows the host with the monitor on and expects the job to pause itself with reason
 * low_tps.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** world-pregen on the Bukkit example host. */
class WorldPregenModuleTest extends BukkitModuleRun {

    @Test
    void aCircleJobGeneratesItsChunksAndReportsProgressPauseAndCompletion() throws Exception {
        // The radius-8 start is there to be refused. Tick 10 runs before status so that some
        // progress exists, and the 50 ticks while paused come before the debug dump, which must
        // still read PAUSED.
        List<String> out = run("/px enable world-pregen", "/px pregen start world 8", "/px pregen start world 160 circle",
                "tick 10", "/px pregen status", "/px pregen pause", "tick 50", "/px debug pregen", "/px pregen resume",
                "tick 200", "/px pregen status", "list chunks world");
        assertTrue(out.contains("[CONSOLE] [PX] The radius must be at least 16 blocks."));
        // 317 equals the count of chunk offsets (x, z) with x² + z² ≤ 10², where 10 = 160 / 16.
        // Chunk 10 0 lies on that circle's edge, and chunk 10 10 (200 > 100) lies outside it,
        // which the last assertion checks.
        assertTrue(anyStartsWith(answer(out, "/px pregen start world 160 circle", 1), "[CONSOLE]   │ Chunks » 317"));
        assertTrue(answer(out, "/px pregen status", 1).stream().anyMatch(l -> l.startsWith("[CONSOLE]   │ Progress » ") && l.endsWith("/317 chunks)")));
        assertTrue(answer(out, "/px debug pregen", 1).contains("[CONSOLE]  | Status     PAUSED"));
        assertTrue(anyStartsWith(out, "[LOG INFO] [PerformanceX] [Pregen] Complete: 317 chunks in world ("));
        // After 200 more ticks the job has finished, so the final status finds no job running.
        assertTrue(out.contains("[CONSOLE] [PX] No pre-generation job is running."));
        List<String> chunks = answer(out, "list chunks world", 1);
        assertEquals(317, chunks.stream().filter(l -> l.startsWith("[HOST] chunk ")).count());
        assertTrue(anyStartsWith(chunks, "[HOST] chunk 10 0 ") && !anyStartsWith(chunks, "[HOST] chunk 10 10 "));
    }

    @Test
    void lowTpsPausesTheJobAutomatically() throws Exception {
        List<String> out = run("/px enable monitor", "/px enable world-pregen", "/px pregen start world 640 square",
                "lag 120", "tick 50", "/px pregen status");
        assertTrue(anyStartsWith(out, "[LOG INFO] [PerformanceX] [Pregen] Paused (low_tps) at "));
        assertTrue(answer(out, "/px pregen status", 1).contains("[CONSOLE]   └ Paused automatically (server under load)"));
    }
}
