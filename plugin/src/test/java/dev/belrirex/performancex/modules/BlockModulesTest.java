/*
 * Each test enables one block module on the Bukkit host, sometimes after writing its module
 * config, scripts block events at fixed coordinates, and checks what the host reports as applied
 * or cancelled, along with log lines and command replies. The lag-aware tests first lower the rate
 * with tickrate and run hundreds of ticks, so the monitor's TPS reading sits at a known level
 * before the events. Each unknown-subcommand reply is checked on its own because the wording
 * differs from module to module.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * anti-lag-machine, tile-entity-throttler, redstone-limiter, hopper-limiter, explosion-optimizer, physics-limiter,
 * fluid-flow-limiter, leaf-decay-optimizer, piston-limiter and block-logger on the Bukkit example host.
 */
class BlockModulesTest extends BukkitModuleRun {

    @Test
    void antiLagMachineDetectsPistonSpamAndCancelsThatPiston() throws Exception {
        List<String> out = run("/px enable anti-lag-machine", "setblock world 5 64 5 PISTON", "repeat 60 piston extend world 5 64 5",
                "piston extend world 5 64 5", "/px lagmachine stats", "/px lagmachine bogus");
        assertTrue(out.contains("[LOG WARNING] [PerformanceX] Lag machine detected: Piston spam at world 5,64,5"));
        assertTrue(out.contains("[HOST] piston cancelled at 5 64 5"));
        // The regex accepts any positive total, so the test does not depend on how many times the
        // spam was flagged.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[CONSOLE\\]   │ Total detections » [1-9]\\d*")));
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px lagmachine help."));
    }

    @Test
    void tileEntityThrottlerPausesFurnacesFarFromPlayersAndResumesThemNearby() throws Exception {
        moduleConfig("tile-entity-throttler", "sweep_interval_seconds: 1\n");
        // Steve stands in chunk 0,0, while the furnace at 100,100 lies in chunk 6,6 (100 / 16 =
        // 6), loaded by hand so it can exist; with a one-second sweep, 25 ticks cover one pass.
        List<String> out = run("/px enable tile-entity-throttler", "join Steve world 8 64 8", "chunk load world 6 6",
                "setblock world 100 64 100 FURNACE", "fill world 100 64 100 COAL 4", "burn world 100 64 100 300",
                "tick 25", "list blocks world", "teleport Steve world 100 64 100", "tick 25", "list blocks world", "/px tiles bogus");
        // burn=0 while Steve is far away shows the furnace paused; burn=300 after the teleport
        // shows the full burn time back.
        assertTrue(answer(out, "list blocks world", 1).contains("[HOST] FURNACE at 100 64 100 burn=0"));
        assertTrue(answer(out, "list blocks world", 2).contains("[HOST] FURNACE at 100 64 100 burn=300"));
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px tiles help."));
    }

    @Test
    void tileEntityThrottlerResumesAFurnaceWhoseChunkWasUnloadedWhilePaused() throws Exception {
        moduleConfig("tile-entity-throttler", "sweep_interval_seconds: 1\n");
        // Unloading chunk 6,6 while the furnace is paused and loading it again checks that the 300
        // burn time still comes back once Steve stands beside it.
        List<String> out = run("/px enable tile-entity-throttler", "join Steve world 8 64 8", "chunk load world 6 6",
                "setblock world 100 64 100 FURNACE", "fill world 100 64 100 COAL 4", "burn world 100 64 100 300",
                "tick 25", "chunk unload world 6 6", "tick 25", "chunk load world 6 6", "teleport Steve world 100 64 100",
                "tick 25", "list blocks world");
        assertTrue(answer(out, "list blocks world", 1).contains("[HOST] FURNACE at 100 64 100 burn=300"), out.toString());
    }

    @Test
    void redstoneLimiterSuppressesAClockOverTheDetectionThreshold() throws Exception {
        // Eighty zero-current updates at one wire build the clock history; the final update to 15
        // is then held at 0, as the exact host reply shows.
        List<String> out = run("/px enable redstone-limiter", "setblock world 3 64 3 REDSTONE_WIRE", "repeat 80 redstone world 3 64 3 0",
                "redstone world 3 64 3 15", "/px redstone bogus");
        assertTrue(out.contains("[LOG WARNING] [PerformanceX] Redstone clock detected (15 pulses/sec) at world 3,64,3"));
        assertEquals(List.of("[HOST] redstone current 0 at 3 64 3"), answer(out, "redstone world 3 64 3 15", 1));
        assertTrue(out.contains("[CONSOLE] Unknown subcommand. Use /px redstone help."));
    }

    @Test
    void redstoneLimiterInMonitorModeLogsAClockButLetsItRun() throws Exception {
        // monitor mode gives the same detection warning, but the host reply keeps current 15.
        moduleConfig("redstone-limiter", "mode: monitor\n");
        List<String> out = run("/px enable redstone-limiter", "setblock world 3 64 3 REDSTONE_WIRE", "repeat 80 redstone world 3 64 3 0",
                "redstone world 3 64 3 15");
        assertTrue(out.contains("[LOG WARNING] [PerformanceX] Redstone clock detected (15 pulses/sec) at world 3,64,3"));
        assertTrue(answer(out, "redstone world 3 64 3 15", 1).contains("[HOST] redstone current 15 at 3 64 3"));
    }

    @Test
    void hopperLimiterSpacesTransfersOnceThrottledByCommand() throws Exception {
        // Before throttling all three transfers pass; after /px hoppers throttle the same three
        // give one move and two cancels.
        List<String> out = run("/px enable hopper-limiter", "setblock world 10 64 10 HOPPER", "setblock world 10 63 10 CHEST",
                "fill world 10 64 10 STONE 10", "repeat 3 hopper world 10 64 10 10 63 10", "/px hoppers throttle",
                "repeat 3 hopper world 10 64 10 10 63 10", "/px hoppers bogus");
        assertEquals(List.of("[HOST] 3x hopper moved: STONE"), answer(out, "repeat 3 hopper world 10 64 10 10 63 10", 1));
        assertEquals(List.of("[HOST] 1x hopper moved: STONE", "[HOST] 2x hopper move cancelled: STONE"),
                answer(out, "repeat 3 hopper world 10 64 10 10 63 10", 2));
        assertTrue(out.contains("[CONSOLE] Unknown subcommand. Use /px hoppers help."));
    }

    @Test
    void explosionOptimizerScalesRadiusSparesBlocksAndCapsExplosionsPerTick() throws Exception {
        // The creeper's power 4 halved to 2 destroys one of the two nearby stones, the ghast
        // listed under no_block_damage destroys none, and four TNT explosions in one tick against
        // a cap of 2 leave two cancelled.
        moduleConfig("explosion-optimizer", "max_explosions_per_tick: 2\nradius_multipliers:\n  CREEPER: 0.5\nno_block_damage:\n  - GHAST\n");
        List<String> out = run("/px enable explosion-optimizer", "setblock world 30 64 30 STONE", "setblock world 32 64 30 STONE",
                "explode CREEPER world 30 64 30 4", "setblock world 40 64 40 STONE", "explode GHAST world 40 64 40",
                "repeat 4 explode TNT world 50 64 50");
        assertTrue(out.contains("[HOST] explosion destroyed 1 block(s)"));
        assertEquals(List.of("[HOST] explosion destroyed 0 block(s)"), answer(out, "explode GHAST world 40 64 40", 1));
        assertTrue(out.contains("[HOST] 2x explosion cancelled (prime)"));
    }

    @Test
    void physicsLimiterCancelsUpdatesOverTheChunkCapAndKeepsItAboveItsLagThreshold() throws Exception {
        // tickrate 10 held for 500 ticks puts TPS near 10, above the 8.0 threshold, so the normal
        // cap of 20 holds: of 25 updates 20 apply and 5 are cancelled.
        moduleConfig("physics-limiter", "max_per_chunk_per_tick: 20\nlag_aware:\n  tps_threshold: 8.0\n  max_per_chunk_per_tick: 5\n");
        List<String> out = run("/px enable monitor", "/px enable physics-limiter", "tickrate 10", "tick 500",
                "setblock world 1 64 1 SAND", "repeat 25 physics world 1 64 1");
        assertTrue(out.contains("[HOST] 20x physics applied: SAND at 1 64 1"));
        assertTrue(out.contains("[HOST] 5x physics cancelled: SAND at 1 64 1"));
    }

    @Test
    void fluidFlowLimiterCapsWaterAndLavaSeparatelyAndKeepsThemAboveItsLagThreshold() throws Exception {
        // With TPS near 10, above 8.0, the normal caps hold: 70 water flows leave 6 cancelled and
        // 40 lava flows leave 8, so water passes 64 and lava 32.
        moduleConfig("fluid-flow-limiter", "lag_aware:\n  tps_threshold: 8.0\n");
        List<String> out = run("/px enable monitor", "/px enable fluid-flow-limiter", "tickrate 10", "tick 500",
                "setblock world 2 64 2 WATER", "repeat 70 flow world 2 64 2 2 64 3", "setblock world 3 64 3 LAVA",
                "repeat 40 flow world 3 64 3 3 64 4");
        assertTrue(out.contains("[HOST] 6x flow cancelled: WATER at 2 64 3"));
        assertTrue(out.contains("[HOST] 8x flow cancelled: LAVA at 3 64 4"));
    }

    @Test
    void leafDecayOptimizerCapsDecayPerChunkAndLowersTheCapBelowItsLagThreshold() throws Exception {
        moduleConfig("leaf-decay-optimizer", "lag_aware:\n  tps_threshold: 8.0\n");
        // At TPS near 10 the cap is 10 decays (12 tried, 2 cancelled); tickrate 2 for 800 ticks
        // drops TPS below 8.0, and the same 12 then give 4 decayed and 8 cancelled.
        List<String> out = run("/px enable monitor", "/px enable leaf-decay-optimizer", "tickrate 10", "tick 500",
                "setblock world 4 70 4 OAK_LEAVES", "repeat 12 decay world 4 70 4", "tickrate 2", "tick 800",
                "setblock world 4 70 4 OAK_LEAVES", "repeat 12 decay world 4 70 4");
        assertEquals(List.of("[HOST] 10x decayed: AIR at 4 70 4", "[HOST] 2x decay cancelled: AIR at 4 70 4"),
                answer(out, "repeat 12 decay world 4 70 4", 1));
        assertTrue(answer(out, "repeat 12 decay world 4 70 4", 2).containsAll(
                List.of("[HOST] 4x decayed: AIR at 4 70 4", "[HOST] 8x decay cancelled: AIR at 4 70 4")));
    }

    @Test
    void pistonLimiterCancelsMovesOverTheChunkCap() throws Exception {
        // Twenty retracts at one piston leave four cancelled, so sixteen get through under the
        // default cap.
        List<String> out = run("/px enable piston-limiter", "setblock world 6 64 6 PISTON", "repeat 20 piston retract world 6 64 6");
        assertTrue(out.contains("[HOST] 4x piston cancelled at 6 64 6"));
    }

    @Test
    void blockLoggerRecordsBreaksAndPlacesForLookup() throws Exception {
        List<String> out = run("/px enable block-logger", "join Steve world 8 64 8", "setblock world 5 64 5 STONE",
                "break Steve world 5 64 5", "place Steve world 6 64 6 OAK_PLANKS", "tick 45", "/px log lookup Steve", "/px log bogus");
        List<String> lookup = answer(out, "/px log lookup Steve", 1);
        assertTrue(lookup.stream().anyMatch(l -> l.endsWith("  Steve  broke  STONE")));
        assertTrue(lookup.stream().anyMatch(l -> l.endsWith("  Steve  placed  OAK_PLANKS")));
        // This module's reply spells sub-command with a hyphen, unlike the other modules.
        assertTrue(out.contains("[CONSOLE] [PX] Unknown sub-command bogus. Use /px log help."));
    }
}
