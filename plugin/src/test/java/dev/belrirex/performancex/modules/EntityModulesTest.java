/*
 * Each test enables one entity module on the Bukkit host, usually with a short sweep interval,
 * spawns entities by type and count, runs enough ticks for a sweep, and reads the host's entity
 * list or launch reports. A listed entity shows age= when left alone and a flag such as nocollide
 * or frozen when changed, which the assertions match by prefix.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** entity-limiter, entity-culling, collision-limiter, projectile-limiter and item-frame-optimizer on the Bukkit example host. */
class EntityModulesTest extends BukkitModuleRun {

    @Test
    void entityLimiterRemovesTheOldestOverACapAndMergesExperienceOrbs() throws Exception {
        // Four boats against a cap of 2 leave two, and the three experience orbs merge into one;
        // the one-second sweep runs within the 20 ticks.
        moduleConfig("entity-limiter", "sweep:\n  interval_seconds: 1\ncaps:\n  boats: 2\n");
        List<String> out = run("/px enable entity-limiter", "spawn BOAT world 3 64 3 4", "spawn EXPERIENCE_ORB world 4 64 4 3",
                "tick 20", "list entities world", "/px entities bogus");
        List<String> listed = answer(out, "list entities world", 1);
        assertEquals(2, count(listed, "BOAT at"));
        assertEquals(1, count(listed, "EXPERIENCE_ORB at"));
        assertTrue(out.contains("[CONSOLE] Unknown sub-action. Use /px entities help."));
    }

    @Test
    void entityCullingRemovesOldFallingBlocksStuckArrowsAndIdleVehicles() throws Exception {
        moduleConfig("entity-culling", "sweep_interval_ticks: 20\nfalling_blocks:\n  max_ticks: 10\nstuck_arrows:\n  max_ticks: 10\n"
                + "idle_vehicles:\n  max_seconds: 1\n");
        // The falling block, the two arrows landed by land, and the minecart idle past one second
        // are all expected gone; only the arrow spawned after land stays, so one entity is left.
        List<String> out = run("/px enable entity-culling", "spawn FALLING_BLOCK world 9 64 9", "spawn ARROW world 5 64 5",
                "spawn ARROW world 6 64 6", "land world", "spawn ARROW world 7 64 7", "spawn MINECART world 3 64 3",
                "lag 30", "tick 60", "lag 0", "list entities world");
        List<String> listed = answer(out, "list entities world", 1);
        assertTrue(anyStartsWith(listed, "[HOST] ARROW at 7.0 64.0 7.0 age="));
        assertTrue(listed.contains("[HOST] 1 entity in world"));
    }

    @Test
    void collisionLimiterTurnsCollisionsOffForStandsAndForAllMobsInLagMode() throws Exception {
        // The armor stand loses collision at once and the zombie keeps it; the minecart and pig
        // collision pushes normally, is cancelled under lag mode, and lag mode also flags the
        // zombie nocollide.
        List<String> out = run("/px enable collision-limiter", "spawn ARMOR_STAND world 6 64 6", "spawn ZOMBIE world 7 64 7",
                "spawn MINECART world 3 64 3", "spawn PIG world 3 64 3", "list entities world", "collide world",
                "/px collision lagmode on", "collide world", "list entities world", "/px collision lagmode maybe");
        List<String> normal = answer(out, "list entities world", 1);
        assertTrue(anyStartsWith(normal, "[HOST] ARMOR_STAND at 6.0 64.0 6.0 nocollide"));
        assertTrue(anyStartsWith(normal, "[HOST] ZOMBIE at 7.0 64.0 7.0 age="));
        assertEquals(List.of("[HOST] vehicle collisions: 1 pushed, 0 cancelled"), answer(out, "collide world", 1));
        assertEquals(List.of("[HOST] vehicle collisions: 0 pushed, 1 cancelled"), answer(out, "collide world", 2));
        assertTrue(anyStartsWith(answer(out, "list entities world", 2), "[HOST] ZOMBIE at 7.0 64.0 7.0 nocollide"));
        assertTrue(out.contains("[CONSOLE] Usage: /px collision lagmode <on|off>"));
    }

    @Test
    void projectileLimiterRefusesLaunchesOverThePlayerCapAndCleansStuckArrows() throws Exception {
        // A volley is checked against the arrows the player already has out. Five launch from zero
        // and none while those five remain. After land and 40 ticks the stuck ones pass age 30 and
        // are cleaned, so two launch and only those two are listed.
        moduleConfig("projectile-limiter", "max_per_player: 3\nsweep_interval_ticks: 20\ncleanup_stuck_arrows:\n  age_ticks: 30\n");
        List<String> out = run("/px enable projectile-limiter", "join Steve world 0 64 0", "shoot Steve ARROW 5", "tick 20",
                "shoot Steve ARROW 2", "land world", "tick 40", "shoot Steve ARROW 2", "list entities world");
        assertTrue(out.contains("[HOST] launched 5 of 5 ARROW"));
        assertTrue(out.contains("[HOST] launched 0 of 2 ARROW"));
        assertTrue(out.contains("[HOST] launched 2 of 2 ARROW"));
        assertEquals(2, count(answer(out, "list entities world", 1), "ARROW at"));
    }

    @Test
    void itemFrameOptimizerFreezesFramesFarFromPlayers() throws Exception {
        // With a 16-block radius, Steve at 0 is near the frame at 2 but not the one at 40; after
        // he moves to 38 the two states swap on the next sweep.
        moduleConfig("item-frame-optimizer", "sweep_interval_ticks: 20\nplayer_visibility_radius: 16\n");
        List<String> out = run("/px enable item-frame-optimizer", "join Steve world 0 64 0", "spawn ITEM_FRAME world 2 64 2",
                "spawn ITEM_FRAME world 40 64 2", "tick 20", "list entities world", "move Steve 38 64 2", "tick 20",
                "list entities world");
        assertTrue(anyStartsWith(answer(out, "list entities world", 1), "[HOST] ITEM_FRAME at 2.0 64.0 2.0 age="));
        assertTrue(anyStartsWith(answer(out, "list entities world", 1), "[HOST] ITEM_FRAME at 40.0 64.0 2.0 frozen"));
        assertTrue(anyStartsWith(answer(out, "list entities world", 2), "[HOST] ITEM_FRAME at 2.0 64.0 2.0 frozen"));
        assertTrue(anyStartsWith(answer(out, "list entities world", 2), "[HOST] ITEM_FRAME at 40.0 64.0 2.0 age="));
    }
}
