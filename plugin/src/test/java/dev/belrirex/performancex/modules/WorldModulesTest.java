/*
 * Runs world-level modules (farm limits, tick speed, chunk handling, random ticks, view distance,
 * sleep, portals) on the Bukkit example host and checks the host's reported world state. Each test
 * writes a module config if it needs one, runs a script of joins, moves, chunk actions, lag and
 * ticks, and reads "list" output that follows a specific script step. TPS-dependent modules are
 * driven by "lag" or "tickrate" together with monitor, and then released to check that the values
 * are restored.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * farm-limiter, tick-speed, chunk-manager, chunk-tick-budget, async-chunk-prefetch, random-tick-optimizer,
 * view-distance-adjuster, sleep-manager, portal-limiter and portal-cache on the Bukkit example host.
 */
class WorldModulesTest extends BukkitModuleRun {

    @Test
    void farmLimiterHoldsSpawnersToTheirIntervalAndCancelsGrowthByChance() throws Exception {
        // A growth chance of 0.0 cancels every crop growth, so the single "grow" step must be
        // cancelled.
        moduleConfig("farm-limiter", "crop_growth:\n  enabled: true\n  growth_chance: 0.0\n");
        List<String> out = run("/px enable farm-limiter", "spawn ZOMBIE world 5 64 5 1 SPAWNER", "spawn ZOMBIE world 5 64 5 1 SPAWNER",
                "setblock world 2 64 2 WHEAT", "grow world 2 64 2 WHEAT", "/px debug farms", "/px farm bogus");
        assertEquals(List.of("[HOST] spawned 1 of 1 ZOMBIE"), answer(out, "spawn ZOMBIE world 5 64 5 1 SPAWNER", 1));
        // The second spawner spawn comes right after the first and falls inside the spawner
        // interval, so none of it spawns. The debug panel counts this as one blocked event.
        assertEquals(List.of("[HOST] spawned 0 of 1 ZOMBIE"), answer(out, "spawn ZOMBIE world 5 64 5 1 SPAWNER", 2));
        assertTrue(out.contains("[HOST] growth cancelled: WHEAT at 2 64 2"));
        assertTrue(out.contains("[CONSOLE]  | Spawner events blocked  1"));
        assertTrue(out.contains("[CONSOLE] Unknown subcommand. Use /px farm help."));
    }

    @Test
    void tickSpeedAppliesDefaultsAndPerWorldValuesAlsoToWorldsLoadedLater() throws Exception {
        moduleConfig("tick-speed", "defaults:\n  random_tick_speed: 1\n  view_distance: 6\n  spawn_limits:\n    monster: 20\n"
                + "worlds:\n  mines:\n    random_tick_speed: 7\n");
        // "mines" is created after the module is enabled, so its value of 7 shows that worlds
        // loaded later are also handled. "warp" checks the reply for an unknown setting type.
        List<String> out = run("/px enable tick-speed", "list gamerules world", "list settings world", "world mines",
                "list gamerules mines", "/px tickspeed set tickspeed 9 world", "list gamerules world", "/px tickspeed set warp 2");
        assertTrue(answer(out, "list gamerules world", 1).contains("[HOST] randomTickSpeed = 1"));
        assertTrue(answer(out, "list settings world", 1).get(0).contains("monster-limit=20 animal-limit=10 view-distance=6"));
        assertTrue(answer(out, "list gamerules mines", 1).contains("[HOST] randomTickSpeed = 7"));
        // The command sets world's random tick speed to 9, overriding the default of 1.
        assertTrue(answer(out, "list gamerules world", 2).contains("[HOST] randomTickSpeed = 9"));
        assertTrue(out.contains("[CONSOLE] Unknown setting type. Use viewdist, simdist, or tickspeed."));
    }

    @Test
    void chunkManagerUnloadsChunksFarFromPlayersAfterTheGracePeriod() throws Exception {
        // A one-second grace period and a one-second sweep let chunks far from Steve, such as
        // 30,30, unload during the lagged ticks.
        moduleConfig("chunk-manager", "stale_unload:\n  grace_period_seconds: 1\nsweep_interval_seconds: 1\n");
        List<String> out = run("/px enable chunk-manager", "join Steve world 0 64 0", "chunk load world 30 30", "chunk load world 31 30",
                "lag 50", "tick 50", "lag 0", "list chunks world", "/px chunks bogus", "/px chunks caps");
        List<String> chunks = answer(out, "list chunks world", 1);
        // Steve stands in chunk 0,0, so chunk 30,30 is far away and must be gone, with 9 chunks
        // left loaded.
        assertFalse(chunks.contains("[HOST] chunk 30 30 entities=0"));
        assertTrue(chunks.contains("[HOST] 9 loaded chunk(s) in world"));
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px chunks help."));
        assertTrue(out.contains("[CONSOLE] [PX] Configure caps in chunk-manager.yml under world_chunk_caps."));
    }

    @Test
    void chunkTickBudgetFreezesTheHotChunkOnlyWhileTickTimeIsOverBudget() throws Exception {
        // Ticks over 10 ms are over budget and ticks under 5 ms count as recovered. A chunk with 5
        // or more entities is hot, so the 6 zombies in one chunk qualify.
        moduleConfig("chunk-tick-budget", "budget_ms: 10\nrecovery_ms: 5\nhot_chunk_threshold: 5\nsweep_interval_ticks: 20\n"
                + "action_interval_ticks: 1\n");
        List<String> out = run("/px enable monitor", "/px enable chunk-manager", "/px enable chunk-tick-budget",
                "spawn ZOMBIE world 20 64 20 6", "tick 40", "/px debug chunks", "lag 30", "tick 60", "lag 0", "list entities world",
                "/px debug chunks", "tick 150", "/px debug chunks");
        assertTrue(answer(out, "/px debug chunks", 1).contains("[CONSOLE]  | Chunks frozen (AI)   0"));
        // While frozen, all 6 zombies in the hot chunk have their AI turned off.
        assertEquals(6, count(answer(out, "list entities world", 1), "ZOMBIE at 20.0 64.0 20.0 noai"));
        assertTrue(answer(out, "/px debug chunks", 2).contains("[CONSOLE]  | Chunks frozen (AI)   1"));
        // After lag returns to 0 and 150 ticks pass, the chunk is unfrozen.
        assertTrue(answer(out, "/px debug chunks", 3).contains("[CONSOLE]  | Chunks frozen (AI)   0"));
    }

    @Test
    void asyncChunkPrefetchLoadsTheChunksAheadOfAMovingPlayer() throws Exception {
        // Moving from x 8 to x 20 takes Steve from chunk 0 to chunk 1 (20 >> 4 = 1) in the +x
        // direction.
        List<String> out = run("/px enable async-chunk-prefetch", "join Steve world 8 64 8", "move Steve 20 64 8", "list chunks world");
        List<String> chunks = answer(out, "list chunks world", 1);
        // Chunks 2 and 3 on the same row lie ahead of the move and must already be loaded.
        assertTrue(chunks.contains("[HOST] chunk 2 0 entities=0"));
        assertTrue(chunks.contains("[HOST] chunk 3 0 entities=0"));
    }

    @Test
    void randomTickOptimizerLowersRandomTickSpeedWhileTpsIsLowAndRestoresIt() throws Exception {
        // One tier drops random tick speed to 1 while TPS is below 15, checked every 20 ticks.
        moduleConfig("random-tick-optimizer", "check_interval_ticks: 20\ntiers:\n  - tps_below: 15.0\n    random_tick_speed: 1\n");
        List<String> out = run("/px enable monitor", "/px enable random-tick-optimizer", "tickrate 5", "tick 110",
                "list gamerules world", "tickrate 20", "tick 120", "list gamerules world");
        assertTrue(answer(out, "list gamerules world", 1).contains("[HOST] randomTickSpeed = 1"));
        // At 20 TPS the previous value of 3 is restored.
        assertTrue(answer(out, "list gamerules world", 2).contains("[HOST] randomTickSpeed = 3"));
    }

    @Test
    void viewDistanceAdjusterAppliesTheConfiguredTierWhileTpsIsLow() throws Exception {
        // Below 15 TPS, players get view 3 and simulation 2, and otherwise 10 and 8. The world
        // "mines" is left out.
        moduleConfig("view-distance-adjuster", "check_interval_seconds: 1\ndefault_view_distance: 10\ndefault_simulation_distance: 8\n"
                + "tiers:\n  - tps: 15.0\n    view_distance: 3\n    simulation_distance: 2\ndisabled_worlds: [mines]\n");
        List<String> out = run("world mines", "/px enable monitor", "/px enable view-distance-adjuster", "join Steve world 0 64 0",
                "join Alex world 0 64 0", "tickrate 10", "tick 120", "list players", "teleport Alex mines 0 64 0", "tickrate 20", "tick 120",
                "list players");
        assertTrue(answer(out, "list players", 1).get(0).contains(" view-distance=3 simulation-distance=2"));
        assertTrue(answer(out, "list players", 2).get(0).contains(" view-distance=10 simulation-distance=8"));
        // Alex was moved to the disabled world "mines" and still reports the defaults of 10 and 8.
        assertTrue(answer(out, "list players", 2).get(1).contains("Alex in mines at 0.0 64.0 0.0 view-distance=10 simulation-distance=8"));
    }

    @Test
    void sleepManagerSkipsTheNightWhenEnoughEligiblePlayersSleep() throws Exception {
        // Bob is in creative mode and is expected not to count as eligible. Steve entering a bed
        // at time 13000 during a storm must skip the night and clear the weather.
        List<String> out = run("/px enable sleep-manager", "join Steve world 0 64 0", "join Alex world 0 64 0", "join Bob world 0 64 0",
                "gamemode Bob creative", "time world 13000", "weather world storm", "bed Steve enter", "list settings world");
        assertTrue(out.contains("[Alex] [Sleep] Steve is sleeping. (1/1)"));
        assertTrue(out.contains("[Steve] [Sleep] Skipping the night..."));
        // The regex allows 6000 to 6009, so a few ticks after the skip still match.
        assertTrue(answer(out, "list settings world", 1).get(0).matches("\\[HOST\\] time=600\\d storm=false thundering=false .*"));
    }

    @Test
    void sleepManagerSkipsTheNightWhenAnAwakePlayerLeaves() throws Exception {
        // Here all three count, so one sleeper is 1/2. When awake Bob quits, the ratio is met
        // without anyone else sleeping.
        List<String> out = run("/px enable sleep-manager", "join Steve world 0 64 0", "join Alex world 0 64 0", "join Bob world 0 64 0",
                "time world 13000", "bed Steve enter", "quit Bob", "tick 2", "list settings world");
        assertTrue(out.contains("[Alex] [Sleep] Steve is sleeping. (1/2)"));
        assertTrue(out.contains("[Steve] [Sleep] Skipping the night..."), out.toString());
        assertTrue(answer(out, "list settings world", 1).get(0).startsWith("[HOST] time=600"));
    }

    @Test
    void portalLimiterRefusesASecondPortalWithinTheCooldown() throws Exception {
        // Steve goes through a portal, is teleported back, and uses a portal again right away, so
        // the second use falls within the cooldown.
        List<String> out = run("/px enable portal-limiter", "world nether nether", "join Steve world 8 64 8",
                "portal Steve nether nether 1 64 1", "teleport Steve world 8 64 8", "portal Steve nether nether 1 64 1", "list players");
        assertTrue(answer(out, "portal Steve nether nether 1 64 1", 2).contains("[Steve] Please wait before using another portal."));
        // The refused portal leaves Steve where the teleport put him, in world at 8,8.
        assertTrue(answer(out, "list players", 1).get(0).startsWith("[HOST] player Steve in world at 8.0 64.0 8.0"));
    }

    @Test
    void portalCacheSendsLaterUsesFromTheSameChunkToTheFirstDestination() throws Exception {
        // Both uses start in chunk 0,0 (8,8 and 9,9). The second one asks for nether 7,7, and
        // "tick 3" lets the first destination be stored.
        List<String> out = run("/px enable portal-cache", "world nether nether", "join Steve world 8 64 8",
                "portal Steve nether nether 1 64 1", "tick 3", "teleport Steve world 9 64 9", "portal Steve nether nether 7 64 7",
                "list players");
        // The later use lands at the first destination, 1,1, and not at the 7,7 it asked for.
        assertTrue(answer(out, "list players", 1).get(0).startsWith("[HOST] player Steve in nether at 1.0 64.0 1.0"));
    }
}
