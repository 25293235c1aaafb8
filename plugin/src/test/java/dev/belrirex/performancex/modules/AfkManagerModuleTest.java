/*
 * Runs afk-manager with a three-second idle limit: Steve, who does nothing, is logged as AFK,
 * Alex, who chats in between, never is, and moving Steve logs him back.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** afk-manager on the Bukkit example host. */
class AfkManagerModuleTest extends BukkitModuleRun {

    @Test
    void anIdlePlayerBecomesAfkAndLeavesItOnMoving() throws Exception {
        moduleConfig("afk-manager", "afk_after_seconds: 3\n");
        List<String> out = run("/px enable afk-manager", "join Steve", "join Alex", "tick 40", "chat Alex hi", "tick 40",
                "move Steve 1 64 1", "tick 5");
        // At 20 ticks a second the first 40 ticks are only two seconds, so the AFK line is
        // expected after the second block, 80 ticks in all.
        assertTrue(answer(out, "tick 40", 2).contains("[LOG INFO] [PerformanceX] [AFK] Steve is now AFK."));
        assertEquals(0, count(out, "Alex is now AFK"));
        assertTrue(answer(out, "move Steve 1 64 1", 1).contains("[LOG INFO] [PerformanceX] [AFK] Steve is no longer AFK."));
    }
}
