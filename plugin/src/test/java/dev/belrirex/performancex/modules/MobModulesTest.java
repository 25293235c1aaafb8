/*
 * Drives every mob-related module through scripted spawns, ticks and commands on the example host,
 * and checks what survives, which flags each mob carries, and what counts are printed. Tests
 * enable a module only after configuring it. Some also enable monitor, because those modules react
 * to low tick rate. Distances are measured from a joined player at a known spot, so each mob falls
 * into a range on purpose. The expected strings encode results such as removed-of-scanned counts,
 * stack names and ticks-per-spawn maps.
 */
package dev.belrirex.performancex.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * mob-despawn, mob-clear, mob-ai-throttler, mob-stacker, spawn-limiter, spawn-tick-optimizer, breeding-throttler,
 * villager-optimizer, pathfinding-limiter, entity-tick-budget and mob-griefing-optimizer on the Bukkit example host.
 */
class MobModulesTest extends BukkitModuleRun {

    @Test
    void mobDespawnRemovesNaturalMobsWhenTheirTimeIsUp() throws Exception {
        // Zombies use the 1-second default timer and creepers a 60-second override; the last
        // zombie is given the SPAWNER reason.
        moduleConfig("mob-despawn", "defaults:\n  duration_seconds: 1\n  tick_period: 5\noverrides:\n  creeper:\n    duration_seconds: 60\n");
        List<String> out = run("/px enable mob-despawn", "spawn ZOMBIE world 5 64 5 2", "spawn CREEPER world 6 64 5",
                "spawn ZOMBIE world 7 64 5 1 SPAWNER", "/px mobdespawn get creeper", "/px mobdespawn oops",
                "lag 1100", "tick 1", "lag 0", "tick 5", "list entities world");
        // The creeper lookup reports the 60-second override as "1m 0s" and marks it as a type
        // override.
        assertTrue(out.contains("[CONSOLE] Timer: 1m 0s (type override)"));
        assertTrue(out.contains("[CONSOLE] Unknown sub-action. Use /px mobdespawn help."));
        // After the lagged tick only the two natural zombies are gone. The creeper is still inside
        // its 60 seconds and the SPAWNER zombie is kept, so two entities remain.
        List<String> listed = answer(out, "list entities world", 1);
        assertTrue(anyStartsWith(listed, "[HOST] CREEPER at 6.0 64.0 5.0"));
        assertTrue(anyStartsWith(listed, "[HOST] ZOMBIE at 7.0 64.0 5.0"));
        assertTrue(listed.contains("[HOST] 2 entities in world"));
    }

    @Test
    void mobClearCullsAFamilyAboveItsCapAndOnCommand() throws Exception {
        // With a hostile cap of 2, the five skeletons are over budget while the four cows are not
        // capped.
        moduleConfig("mob-clear", "sweep_interval_seconds: 1\ncaps:\n  hostile: 2\n");
        // Two skeletons stand one block from Steve and three stand seven blocks away, so the cull
        // has a nearer pair to keep.
        List<String> out = run("/px enable mob-clear", "join Steve world 8 64 8", "spawn SKELETON world 8 64 9 2",
                "spawn SKELETON world 8 64 15 3", "spawn COW world 8 64 8 4", "tick 20",
                "list entities world", "/px clearmobs passive", "/px clearmobs bogus", "list entities world");
        // The sweep scans 9 mobs (5 skeletons and 4 cows) and removes 3 skeletons to get down to
        // the cap of 2.
        assertTrue(anyStartsWith(out, "[LOG INFO] [PerformanceX] Mob clear: removed 3 of 9 in "));
        // The skeletons left are the two next to Steve.
        assertEquals(2, count(answer(out, "list entities world", 1), "SKELETON at 8.0 64.0 9.0"));
        assertEquals(4, count(answer(out, "list entities world", 1), "COW"));
        // The passive clear scans the 2 kept skeletons and 4 cows and removes only the 4 cows.
        assertTrue(out.contains("[CONSOLE] [PX] Removed 4 mobs (scanned 6, skipped 0)."));
        assertTrue(out.contains("[CONSOLE] [PX] Unknown argument: bogus"));
        // By the last listing the three entities include the two kept skeletons.
        assertTrue(answer(out, "list entities world", 2).contains("[HOST] 3 entities in world"));
    }

    @Test
    void mobClearListsProtectedEntitiesWhoseNamesCarryColourCodes() throws Exception {
        // The armor_stand renderer makes the diamond's label a named armor stand, which the mob
        // clear then meets during its scan.
        moduleConfig("item-despawn", "label:\n  renderer: armor_stand\n");
        List<String> out = run("/px enable item-despawn", "/px enable mob-clear", "drop DIAMOND 1 world 5 64 5",
                "spawn ZOMBIE world 8 64 8", "tick 5", "/px clearmobs all");
        List<String> answer = answer(out, "/px clearmobs all", 1);
        // "all" scans the armor stand and the zombie, skips the named stand, and removes only the
        // zombie.
        assertTrue(answer.contains("[CONSOLE] [PX] Removed 1 mobs (scanned 2, skipped 1)."), answer.toString());
        // The skipped stand is listed by its label text, "Diamond x1 " and the countdown.
        assertTrue(anyStartsWith(answer, "[CONSOLE]  │ armor stand (named \"Diamond x1 "), answer.toString());
    }

    @Test
    void mobAiThrottlerTurnsAiOffByDistanceAndShrinksRanges() throws Exception {
        moduleConfig("mob-ai-throttler", "sweep_interval_ticks: 10\n");
        // With Steve at the origin the zombies stand 10, 40 and 60 blocks away, one for each AI
        // tier.
        List<String> out = run("/px enable mob-ai-throttler", "join Steve world 0 64 0", "spawn ZOMBIE world 10 64 0",
                "spawn ZOMBIE world 40 64 0", "spawn ZOMBIE world 60 64 0", "tick 10", "list entities world",
                "/px mobai stats", "/px mobai shrink", "tick 10", "/px mobai stats", "/px mobai nope",
                "/px disable mob-ai-throttler", "list entities world");
        List<String> throttled = answer(out, "list entities world", 1);
        // The near zombie shows an age field and no noai flag, so it keeps full AI; both farther
        // ones are listed as noai.
        assertTrue(anyStartsWith(throttled, "[HOST] ZOMBIE at 10.0 64.0 0.0 age="));
        assertTrue(anyStartsWith(throttled, "[HOST] ZOMBIE at 40.0 64.0 0.0 noai"));
        assertTrue(anyStartsWith(throttled, "[HOST] ZOMBIE at 60.0 64.0 0.0 noai"));
        List<String> first = answer(out, "/px mobai stats", 1);
        // The three distances give one mob each in the full, reduced and no-AI tiers.
        assertTrue(first.containsAll(List.of("[CONSOLE] Full AI: 1 mobs", "[CONSOLE] Reduced AI: 1 mobs", "[CONSOLE] No AI: 1 mobs")));
        // After shrink and another sweep, the stats show no mob in the reduced or no-AI tiers.
        assertTrue(answer(out, "/px mobai stats", 2).containsAll(List.of("[CONSOLE] Reduced AI: 0 mobs", "[CONSOLE] No AI: 0 mobs")));
        assertTrue(out.contains("[CONSOLE] Unknown subcommand. Use /px mobai help."));
        // Disabling the module is expected to give AI back to every zombie it had turned off.
        assertEquals(0, count(answer(out, "list entities world", 2), "noai"));
    }

    @Test
    void mobStackerKeepsGrowingAStackAndSplitsItOnDeath() throws Exception {
        moduleConfig("mob-stacker", "sweep_interval_ticks: 20\n");
        // The three cows collapse into one stack. The two spawned one block away then join it, and
        // killing that stack is expected to take one off the count.
        List<String> out = run("/px enable mob-stacker", "spawn COW world 20 64 20 3", "tick 20", "list entities world",
                "spawn COW world 20 64 21 2", "tick 20", "list entities world", "kill COW world", "tick 2", "list entities world");
        assertTrue(anyStartsWith(answer(out, "list entities world", 1), "[HOST] COW at 20.0 64.0 20.0 name=\"×3 Cow\""));
        List<String> grown = answer(out, "list entities world", 2);
        // 3 + 2 = 5 cows in a single entity.
        assertTrue(anyStartsWith(grown, "[HOST] COW at 20.0 64.0 20.0 name=\"×5 Cow\""));
        assertTrue(grown.contains("[HOST] 1 entity in world"));
        // The death splits one cow off, leaving ×4 at the same spot.
        assertTrue(anyStartsWith(answer(out, "list entities world", 3), "[HOST] COW at 20.0 64.0 20.0 name=\"×4 Cow\""));
    }

    @Test
    void spawnLimiterRefusesSpawnsOverTheChunkBudgetAndDuringCooldown() throws Exception {
        // Only hostiles have a chunk budget, so pigs in the same chunk are not limited by it.
        moduleConfig("spawn-limiter", "chunk_budgets:\n  hostile: 3\n");
        List<String> out = run("/px enable spawn-limiter", "spawn SKELETON world -20 64 -20 5", "spawn PIG world -20 64 -20 5",
                "/px spawns stats", "/px spawns cooldown", "spawn PIG world -20 64 -20", "/px spawns bogus");
        // Five skeletons against a budget of 3 spawn 3, and the other 2 make up the blocked total.
        assertTrue(out.contains("[HOST] spawned 3 of 5 SKELETON"));
        assertTrue(out.contains("[HOST] spawned 5 of 5 PIG"));
        assertTrue(out.contains("[CONSOLE]   │ Total blocked » 2"));
        // After the cooldown command even a pig, which the budget did not hold back, is refused.
        assertTrue(out.contains("[HOST] spawned 0 of 1 PIG"));
        assertTrue(out.contains("[CONSOLE] [PX] Unknown subcommand bogus. Use /px spawns help."));
    }

    @Test
    void spawnTickOptimizerRaisesTicksPerSpawnByTheLowTpsTierAndRestoresThem() throws Exception {
        moduleConfig("spawn-tick-optimizer", "check_interval_ticks: 20\n");
        // Tick rate 10 with monitor enabled gives a low TPS reading; each check runs every 20
        // ticks, so 120 ticks allow several checks.
        List<String> out = run("/px enable monitor", "/px enable spawn-tick-optimizer", "tickrate 10", "tick 120",
                "list settings world", "tickrate 20", "tick 120", "list settings world");
        // Under low TPS, monster and water ticks-per-spawn go from 1 to 8 and animal goes from 400
        // to 4000.
        assertTrue(answer(out, "list settings world", 1).contains(
                "[HOST] server ticks-per-spawns {monster=8, animal=4000, water=8, ambient=8, water-ambient=8, water-underground=8}"));
        // Back at tick rate 20 the values return to monster=1 and animal=400.
        assertTrue(answer(out, "list settings world", 2).contains(
                "[HOST] server ticks-per-spawns {monster=1, animal=400, water=1, ambient=1, water-ambient=1, water-underground=1}"));
    }

    @Test
    void breedingThrottlerCancelsBreedsOverThePerTickCap() throws Exception {
        moduleConfig("breeding-throttler", "max_per_world_per_tick: 2\n");
        // The same four-cow breed runs once without the throttler and once with it, so the first
        // run shows the uncapped count.
        List<String> out = run("breed COW world 5 64 5 4", "/px enable breeding-throttler", "breed COW world 5 64 5 4");
        assertEquals(4, count(answer(out, "breed COW world 5 64 5 4", 1), "bred a COW"));
        List<String> throttled = answer(out, "breed COW world 5 64 5 4", 2);
        // With a cap of 2 per world per tick, 4 breeds split into 2 bred and 2 cancelled.
        assertEquals(2, count(throttled, "bred a COW"));
        assertEquals(2, count(throttled, "breeding cancelled"));
    }

    @Test
    void villagerOptimizerCapsVillagersTradesBreedingAndFarAi() throws Exception {
        // The world cap is 3 villagers and each may trade at most twice.
        moduleConfig("villager-optimizer", "caps:\n  per_world: 3\nai_throttle:\n  sweep_interval_ticks: 20\n"
                + "trade_limiter:\n  max_trades_per_villager: 2\n");
        // Five villagers are spawned (2 at x=10, 2 at (30, 30), 1 at x=100), which is two over the
        // cap.
        List<String> out = run("/px enable villager-optimizer", "join Steve world 0 64 0", "spawn VILLAGER world 10 64 0 2",
                "spawn VILLAGER world 30 64 30 2", "spawn VILLAGER world 100 64 0", "tick 20", "trade world", "trade world",
                "trade world", "breed VILLAGER world 2 64 2", "list entities world");
        // Each "trade world" gives every villager one trade, so after two rounds all three kept
        // villagers sit at the cap of 2 and the third round refuses 3.
        assertTrue(out.contains("[HOST] villagers acquired 0 trade(s), 3 refused"));
        // The breed is cancelled because the world already holds the capped 3 villagers.
        assertTrue(out.contains("[HOST] breeding cancelled"));
        List<String> listed = answer(out, "list entities world", 1);
        // The kept villagers are the pair at (30, 30) and the one at x=100; none is left at x=10.
        assertEquals(2, count(listed, "VILLAGER at 30.0 64.0 30.0 trades=2"));
        // The villager 100 blocks away is also far enough for the AI throttle to mark it noai.
        assertTrue(anyStartsWith(listed, "[HOST] VILLAGER at 100.0 64.0 0.0 noai trades=2"));
        assertEquals(0, count(listed, "VILLAGER at 10.0"));
    }

    @Test
    void villagerOptimizerTurnsAwarenessOffWithAi() throws Exception {
        moduleConfig("villager-optimizer", "ai_throttle:\n  sweep_interval_ticks: 20\n");
        List<String> out = run("/px enable villager-optimizer", "join Steve world 0 64 0", "spawn VILLAGER world 100 64 0",
                "tick 20", "list entities world", "/px disable villager-optimizer", "list entities world");
        // The far villager loses its awareness along with its AI.
        assertTrue(anyStartsWith(answer(out, "list entities world", 1), "[HOST] VILLAGER at 100.0 64.0 0.0 noai trades=0 unaware"));
        // Disabling the module restores both: the listing shows an age field and no noai or
        // unaware flag.
        assertTrue(anyStartsWith(answer(out, "list entities world", 2), "[HOST] VILLAGER at 100.0 64.0 0.0 trades=0 age="));
    }

    @Test
    void aiModulesKeepNoAiOfNamedMobsWhenDisabled() throws Exception {
        moduleConfig("villager-optimizer", "ai_throttle:\n  sweep_interval_ticks: 20\n");
        moduleConfig("pathfinding-limiter", "sweep_interval_ticks: 20\n");
        // Both mobs are spawned already noai and named, so the modules never set that flag
        // themselves.
        List<String> out = run("/px enable villager-optimizer", "/px enable pathfinding-limiter", "join Steve world 0 64 0",
                "spawn VILLAGER world 5 64 0 1 NATURAL noai named Shop", "spawn ZOMBIE world 6 64 0 1 NATURAL noai named Guard",
                "tick 20", "/px disable villager-optimizer", "/px disable pathfinding-limiter", "list entities world");
        List<String> listed = answer(out, "list entities world", 1);
        // After both modules are disabled the named mobs still carry noai, so restoring AI leaves
        // their own flag alone.
        assertTrue(anyStartsWith(listed, "[HOST] VILLAGER at 5.0 64.0 0.0 name=\"Shop\" noai"), listed.toString());
        assertTrue(anyStartsWith(listed, "[HOST] ZOMBIE at 6.0 64.0 0.0 name=\"Guard\" noai"), listed.toString());
    }

    @Test
    void pathfindingLimiterTurnsAiOffByDistanceAndIsTimed() throws Exception {
        moduleConfig("pathfinding-limiter", "sweep_interval_ticks: 20\n");
        // One zombie stands 10 blocks from Steve and one stands 40, on either side of the
        // limiter's distance.
        List<String> out = run("/px enable pathfinding-limiter", "join Steve world 0 64 0", "spawn ZOMBIE world 10 64 0",
                "spawn ZOMBIE world 0 64 40", "tick 20", "list entities world", "/px debug");
        assertTrue(anyStartsWith(out, "[HOST] ZOMBIE at 10.0 64.0 0.0 age="));
        assertTrue(anyStartsWith(out, "[HOST] ZOMBIE at 0.0 64.0 40.0 noai"));
        // The debug listing shows the module as ON, with its timing in parentheses.
        assertTrue(anyStartsWith(out, "[CONSOLE]   - ON  pathfinding-limiter ("));
    }

    @Test
    void entityTickBudgetShrinksMobAiRangesWhileTicksAreOverBudget() throws Exception {
        moduleConfig("mob-ai-throttler", "sweep_interval_ticks: 15\n");
        // An 8 ms lag per tick is over the 5 ms budget, and a 1-tick cooldown lets the budget
        // react on the next tick.
        moduleConfig("entity-tick-budget", "budget_ms: 5\ncooldown_ticks: 1\n");
        // A zombie 25 blocks away keeps full AI under the default ranges and only reaches the
        // reduced tier once the ranges shrink.
        List<String> out = run("/px enable monitor", "/px enable mob-ai-throttler", "join Steve world 0 64 0",
                "spawn ZOMBIE world 25 64 0", "lag 8", "tick 100", "/px mobai stats", "tick 15", "/px mobai stats",
                "/px enable entity-tick-budget", "tick 15", "/px mobai stats", "tick 15", "/px mobai stats");
        // Before entity-tick-budget is enabled the lag alone must not move the zombie into reduced
        // AI.
        assertFalse(answer(out, "/px mobai stats", 1).contains("[CONSOLE] Reduced AI: 1 mobs"));
        assertFalse(answer(out, "/px mobai stats", 2).contains("[CONSOLE] Reduced AI: 1 mobs"));
        // Either of the two 15-tick sweeps after enabling may be the first to see the shrunk
        // ranges, so both are accepted.
        assertTrue(answer(out, "/px mobai stats", 3).contains("[CONSOLE] Reduced AI: 1 mobs")
                || answer(out, "/px mobai stats", 4).contains("[CONSOLE] Reduced AI: 1 mobs"));
    }

    @Test
    void mobGriefingOptimizerKeepsBlocksFromChosenMobsAndFromAllUnderLag() throws Exception {
        // Ghast explosions are blocked by config; other mobs are stopped only while TPS is low.
        moduleConfig("mob-griefing-optimizer", "block_ghast_griefing: true\n");
        List<String> out = run("/px enable monitor", "/px enable mob-griefing-optimizer", "setblock world 20 64 20 STONE",
                "explode GHAST world 20 64 20", "explode CREEPER world 20 64 20", "setblock world 20 64 20 STONE",
                "tickrate 10", "tick 200", "explode CREEPER world 20 64 20", "explode TNT world 20 64 20");
        assertEquals(List.of("[HOST] explosion destroyed 0 block(s)"), answer(out, "explode GHAST world 20 64 20", 1));
        // At normal TPS a creeper still breaks the one stone block.
        assertEquals(List.of("[HOST] explosion destroyed 1 block(s)"), answer(out, "explode CREEPER world 20 64 20", 1));
        // After 200 ticks at rate 10 the low TPS stops the creeper from breaking the block as
        // well.
        assertEquals(List.of("[HOST] explosion destroyed 0 block(s)"), answer(out, "explode CREEPER world 20 64 20", 2));
        // TNT is not a mob, so it still destroys the block under lag.
        assertEquals("[HOST] explosion destroyed 1 block(s)", answer(out, "explode TNT world 20 64 20", 1).get(0));
    }
}
