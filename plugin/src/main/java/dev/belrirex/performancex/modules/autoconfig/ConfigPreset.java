/*
 * Builds a recommended settings preset. For a hardware tier and a server category it returns a map
 * from module id to a map of config paths and values, in the form ConfigApplier.preview and apply
 * take. Most helpers read six-entry tables by the tier's ordinal and then adjust or replace values
 * for certain categories. Some modules depend on the tier alone and others on the category alone.
 * generate fills a LinkedHashMap in a fixed order, so modules and their keys keep that order in
 * the change lines downstream.
 */
package dev.belrirex.performancex.modules.autoconfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generates recommended config presets based on hardware tier and server category.
 *
 * Each method takes the {@link HardwareTier} ordinal 0-5 and returns the Map for that module.
 * Tier 0 = SHARED_HOSTING
 * Tier 1 = POTATO
 * Tier 2 = BUDGET
 * Tier 3 = STANDARD
 * Tier 4 = HIGH_END
 * Tier 5 = ENTERPRISE
 */
public final class ConfigPreset {

    private ConfigPreset() {}

    public static Map<String, Map<String, Object>> generate(HardwareTier tier, ServerCategory category) {
        // t is the ordinal, 0 to 5, of HardwareTier's six constants and indexes every per-tier
        // table below, each of which has six entries; reordering the tiers shifts every lookup,
        // and a seventh tier would index past the end.
        int t = tier.ordinal();
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();

        // Each key is a module id, which ConfigApplier uses to fetch that module's config and to
        // name the saved file modules/<id>.yml.
        result.put("item-clear",              itemClear(t, category));
        result.put("mob-clear",               mobClear(t, category));
        result.put("entity-limiter",          entityLimiter(t, category));
        result.put("mob-ai-throttler",        mobAiThrottler(t, category));
        result.put("view-distance-adjuster",  viewDistanceAdjuster(t, category));
        result.put("entity-culling",          entityCulling(t, category));
        result.put("physics-limiter",         physicsLimiter(t, category));
        result.put("fluid-flow-limiter",      fluidFlowLimiter(t, category));
        result.put("redstone-limiter",        redstoneLimiter(t, category));
        result.put("hopper-limiter",          hopperLimiter(t, category));
        result.put("spawn-limiter",           spawnLimiter(t, category));
        result.put("breeding-throttler",      breedingThrottler(t, category));
        result.put("pathfinding-limiter",     pathfindingLimiter(t, category));
        result.put("chunk-tick-budget",       chunkTickBudget(t, category));
        result.put("gc-pressure-monitor",     gcPressureMonitor(t, category));
        result.put("auto-backup",             autoBackup(t, category));
        result.put("random-tick-optimizer",   randomTickOptimizer(t, category));
        result.put("collision-limiter",       collisionLimiter(t, category));

        return result;
    }

    // ── item-clear ──────────────────────────────────────────────────────
    // Base interval by tier; category modifier applied to the clear frequency
    private static Map<String, Object> itemClear(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Base schedule interval scales with hardware (more capable = longer intervals)
        String[] schedules = {"every 2m", "every 5m", "every 10m", "every 15m", "every 20m", "every 30m"};
        // The schedule grows longer with the tier, e.g. STANDARD (t = 3) gives "every 15m".
        String schedule = schedules[t];

        // Category modifier: prison/minigames use fixed short intervals, creative disables it
        switch (cat) {
            case PRISON:    schedule = "every 3m";  break;
            case CREATIVE:  schedule = "";          break; // disabled
            case MINIGAMES: schedule = "every 2m";  break;
            default: break;
        }

        m.put("schedule", schedule);
        return m;
    }

    // ── mob-clear ───────────────────────────────────────────────────────
    // Population caps: tiers 0-5, modified by category
    private static Map<String, Object> mobClear(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // tier index: SHARED, POTATO, BUDGET, STANDARD, HIGH_END, ENTERPRISE
        int[] hostile = {2, 4, 6, 8, 12, 16};
        int[] passive = {2, 4, 6, 10, 14, 20};
        int[] ambient = {1, 2, 2, 4, 6, 8};
        int[] water   = {2, 4, 6, 8, 10, 12};
        int[] sweep   = {30, 60, 90, 120, 180, 300};

        // Only the hostile and passive caps are adjusted per category. Ambient and water come
        // straight from their tables unless the category is CREATIVE.
        int hostileVal = hostile[t];
        int passiveVal = passive[t];
        // Category modifier: factions halves the hostile/passive caps,
        // creative effectively disables all caps
        if (cat == ServerCategory.CREATIVE) {
            // CREATIVE sets all four caps to 999 whatever the tier.
            hostileVal = 999;   // effectively disabled
            passiveVal = 999;
            m.put("caps.hostile", hostileVal);
            m.put("caps.passive", passiveVal);
            m.put("caps.ambient", 999);
            m.put("caps.water",   999);
        } else {
            if (cat == ServerCategory.FACTIONS) {
                // Integer division rounds down: FACTIONS at t = 0 gives 2/2 = 1 for both caps, and
                // at t = 3 gives hostile 8/2 = 4 and passive 10/2 = 5.
                hostileVal = hostileVal / 2; // fewer mobs
                passiveVal = passiveVal / 2;
            }
            m.put("caps.hostile", hostileVal);
            m.put("caps.passive", passiveVal);
            m.put("caps.ambient", ambient[t]);
            m.put("caps.water",   water[t]);
        }

        // The sweep interval comes from the tier for every category, CREATIVE included.
        m.put("sweep_interval_seconds", sweep[t]);
        return m;
    }

    // ── entity-limiter ──────────────────────────────────────────────────
    private static Map<String, Object> entityLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] projectiles   = {10, 20, 30, 50, 80, 100};
        int[] xpOrbs        = {25, 50, 75, 100, 150, 200};
        int[] fallingBlocks = {8, 15, 20, 30, 50, 80};
        int[] tnt           = {4, 8, 12, 20, 30, 50};
        int[] tntFactions   = {2, 4, 6, 10, 15, 25};

        int projVal = projectiles[t];
        int xpVal   = xpOrbs[t];
        int fallVal = fallingBlocks[t];
        int tntVal  = tnt[t];

        if (cat == ServerCategory.FACTIONS) {
            // FACTIONS swaps only the TNT cap for the tighter table, e.g. t = 2 gives 6 instead of
            // 12. The other three caps keep their tier values.
            tntVal = tntFactions[t]; // tighter TNT limits for factions
        } else if (cat == ServerCategory.CREATIVE) {
            // Double caps for creative
            projVal = projVal * 2;
            // CREATIVE doubles all four caps, e.g. t = 3 gives projectiles 100, xp_orbs 200,
            // falling_blocks 60 and tnt 40.
            xpVal   = xpVal * 2;
            fallVal = fallVal * 2;
            tntVal  = tntVal * 2;
        }

        m.put("caps.projectiles",   projVal);
        m.put("caps.xp_orbs",       xpVal);
        m.put("caps.falling_blocks", fallVal);
        m.put("caps.tnt",           tntVal);

        return m;
    }

    // ── mob-ai-throttler ────────────────────────────────────────────────
    private static Map<String, Object> mobAiThrottler(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // activation ranges — higher tiers keep mobs active farther out
        int[] fullAi       = {8, 16, 24, 32, 40, 48};
        int[] reducedAi    = {12, 24, 32, 48, 56, 64};
        int[] noAi         = {20, 32, 40, 64, 72, 80};

        // The three ranges depend on the tier only and stay ordered full < reduced < no at every
        // tier, e.g. t = 3 gives 32, 48 and 64.
        m.put("activation_ranges.full_ai",    fullAi[t]);
        m.put("activation_ranges.reduced_ai", reducedAi[t]);
        m.put("activation_ranges.no_ai",      noAi[t]);

        return m;
    }

    // ── view-distance-adjuster ──────────────────────────────────────────
    private static Map<String, Object> viewDistanceAdjuster(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] viewDist = {4, 6, 8, 10, 12, 16};
        int[] simDist  = {3, 4, 6, 8, 10, 12};

        int vd = viewDist[t];
        int sd = simDist[t];

        // Minigames: cap view and simulation distance at 6
        if (cat == ServerCategory.MINIGAMES) {
            // Math.min only ever lowers a value. At t = 1 the values 6 and 4 pass through
            // unchanged, at t = 2 view 8 becomes 6 while simulation stays 6, and at t = 5 the
            // values 16 and 12 both become 6.
            vd = Math.min(vd, 6);
            sd = Math.min(sd, 6);
        }

        m.put("default_view_distance",       vd);
        m.put("default_simulation_distance", sd);

        return m;
    }

    // ── entity-culling ──────────────────────────────────────────────────
    private static Map<String, Object> entityCulling(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] sweepTicks    = {60, 100, 150, 200, 300, 400};
        int[] fallingMax    = {100, 200, 300, 400, 600, 800};
        int[] arrowMax      = {150, 300, 400, 600, 800, 1200};
        int[] vehicleSeconds = {60, 120, 180, 300, 600, 900};

        // The values depend on the tier only, and the units follow the key names: ticks for the
        // first three, seconds for idle vehicles.
        m.put("sweep_interval_ticks",        sweepTicks[t]);
        m.put("falling_blocks.max_ticks",    fallingMax[t]);
        m.put("stuck_arrows.max_ticks",      arrowMax[t]);
        m.put("idle_vehicles.max_seconds",   vehicleSeconds[t]);

        return m;
    }

    // ── physics-limiter ─────────────────────────────────────────────────
    private static Map<String, Object> physicsLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] maxPerChunk    = {80, 200, 300, 500, 750, 1000};
        int[] lagAwareMax    = {40, 100, 150, 200, 300, 500};

        int baseVal = maxPerChunk[t];
        int lagVal  = lagAwareMax[t];

        if (cat == ServerCategory.CREATIVE) {
            // Creative gets doubled physics limits
            baseVal = baseVal * 2;
            lagVal  = lagVal * 2;
        } else if (cat == ServerCategory.FACTIONS) {
            // Factions: tightest physics limits regardless of hardware
            baseVal = maxPerChunk[0]; // clamp to lowest tier value
            // Using index 0 makes FACTIONS get 80 and 40 on every tier, e.g. instead of 1000 and
            // 500 at t = 5.
            lagVal  = lagAwareMax[0];
        }

        m.put("max_per_chunk_per_tick",              baseVal);
        m.put("lag_aware.max_per_chunk_per_tick",    lagVal);

        return m;
    }

    // ── fluid-flow-limiter ──────────────────────────────────────────────
    private static Map<String, Object> fluidFlowLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] waterMax = {8, 24, 40, 64, 96, 128};
        int[] lavaMax  = {4, 12, 20, 32, 48, 64};

        // The values depend on the tier only, and the lava limit is half the water limit at every
        // tier, e.g. 64 and 32 at t = 3.
        m.put("water.max_per_chunk_per_tick", waterMax[t]);
        m.put("lava.max_per_chunk_per_tick",  lavaMax[t]);

        return m;
    }

    // ── redstone-limiter ────────────────────────────────────────────────
    private static Map<String, Object> redstoneLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Redstone limits are category-driven, not hardware-driven
        switch (cat) {
            case PRISON:
                m.put("mode",      "throttle");
                m.put("throttle.max_pulses_per_second",        8);
                m.put("detection.pulses_per_second_threshold", 12);
                break;
            case CREATIVE:
                m.put("mode",      "monitor");
                m.put("throttle.max_pulses_per_second",        20);
                m.put("detection.pulses_per_second_threshold", 30);
                break;
            case MINIGAMES:
                m.put("mode",      "throttle");
                m.put("throttle.max_pulses_per_second",        10);
                m.put("detection.pulses_per_second_threshold", 15);
                break;
            case FACTIONS:
                m.put("mode",      "throttle");
                m.put("throttle.max_pulses_per_second",        5);
                m.put("detection.pulses_per_second_threshold", 10);
                break;
            // SKYBLOCK gets the same values as PRISON.
            case SKYBLOCK:
                m.put("mode",      "throttle");
                m.put("throttle.max_pulses_per_second",        8);
                m.put("detection.pulses_per_second_threshold", 12);
                break;
            // SURVIVAL and NETWORK land here.
            default:
                m.put("mode",      "throttle");
                m.put("throttle.max_pulses_per_second",        10);
                m.put("detection.pulses_per_second_threshold", 15);
                break;
        }

        return m;
    }

    // ── hopper-limiter ──────────────────────────────────────────────────
    private static Map<String, Object> hopperLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Hopper limits are category-driven
        switch (cat) {
            case PRISON:
                m.put("transfer_interval_ticks", 16);
                m.put("max_hoppers_per_chunk",   32);
                break;
            case CREATIVE:
                m.put("transfer_interval_ticks", 8);
                m.put("max_hoppers_per_chunk",   -1); // unlimited (disabled)
                break;
            case FACTIONS:
                m.put("transfer_interval_ticks", 16);
                m.put("max_hoppers_per_chunk",   32);
                break;
            case SKYBLOCK:
                m.put("transfer_interval_ticks", 12);
                m.put("max_hoppers_per_chunk",   48);
                break;
            default:
                m.put("transfer_interval_ticks", 8);
                m.put("max_hoppers_per_chunk",   -1);
                break;
        }

        return m;
    }

    // ── spawn-limiter ───────────────────────────────────────────────────
    private static Map<String, Object> spawnLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] hostileBudget = {2, 4, 6, 8, 10, 12};
        int[] passiveBudget = {1, 3, 4, 6, 8, 10};
        int[] worldCaps     = {400, 800, 1200, 2000, 3000, 5000};

        int hostileVal = hostileBudget[t];
        int passiveVal = passiveBudget[t];
        int worldCap   = worldCaps[t];

        // Prison: halve the chunk spawn budgets
        if (cat == ServerCategory.PRISON) {
            // Halving rounds down: t = 3 gives 8 to 4 and 6 to 3, and t = 0 gives passive 1/2 = 0.
            hostileVal = hostileVal / 2;
            passiveVal = passiveVal / 2;
        }
        // Creative: doubled world caps
        else if (cat == ServerCategory.CREATIVE) {
            // CREATIVE doubles only the world cap, e.g. t = 4 gives 6000. Chunk budgets keep their
            // tier values.
            worldCap = worldCap * 2;
        }

        m.put("chunk_budgets.hostile",  hostileVal);
        m.put("chunk_budgets.passive",  passiveVal);
        m.put("world_caps.default",     worldCap);

        return m;
    }

    // ── breeding-throttler ──────────────────────────────────────────────
    private static Map<String, Object> breedingThrottler(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Breeding throttle is category-driven
        switch (cat) {
            case PRISON:
                m.put("max_per_world_per_tick",           5);
                m.put("lag_aware.max_per_world_per_tick", 2);
                break;
            case CREATIVE:
                m.put("max_per_world_per_tick",           20);
                m.put("lag_aware.max_per_world_per_tick", 10);
                break;
            case FACTIONS:
                m.put("max_per_world_per_tick",           5);
                m.put("lag_aware.max_per_world_per_tick", 2);
                break;
            case SKYBLOCK:
                m.put("max_per_world_per_tick",           3);
                m.put("lag_aware.max_per_world_per_tick", 1);
                break;
            default:
                m.put("max_per_world_per_tick",           10);
                m.put("lag_aware.max_per_world_per_tick", 3);
                break;
        }

        return m;
    }

    // ── pathfinding-limiter ─────────────────────────────────────────────
    private static Map<String, Object> pathfindingLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Keep full AI further out on more capable hardware
        int[] fullAiRange   = {4, 8, 12, 16, 24, 32};
        int[] halfAiRange   = {8, 16, 24, 32, 40, 48};
        int[] quarterAiRange = {12, 24, 32, 48, 56, 64};

        // The ranges depend on the tier only and stay ordered full < half < quarter, e.g. t = 4
        // gives 24, 40 and 56.
        m.put("full_ai_range",    fullAiRange[t]);
        m.put("half_ai_range",    halfAiRange[t]);
        m.put("quarter_ai_range", quarterAiRange[t]);

        return m;
    }

    // ── chunk-tick-budget ────────────────────────────────────────────────
    private static Map<String, Object> chunkTickBudget(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        int[] budgetMs    = {15, 25, 30, 40, 45, 50};
        int[] recoveryMs  = {10, 18, 22, 30, 35, 40};
        int[] maxFrozen   = {30, 20, 15, 10, 8, 5};

        // Budget and recovery both rise with the tier, and recovery stays below budget at each
        // tier (15/10 up to 50/40).
        m.put("budget_ms",          budgetMs[t]);
        m.put("recovery_ms",        recoveryMs[t]);
        // This table runs the other way, falling from 30 at t = 0 to 5 at t = 5.
        m.put("max_frozen_chunks",  maxFrozen[t]);

        return m;
    }

    // ── gc-pressure-monitor ──────────────────────────────────────────────
    private static Map<String, Object> gcPressureMonitor(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Warning thresholds loosen on better hardware
        int[] gcWarn     = {5, 8, 10, 10, 12, 15};
        int[] youngGcWarn = {10, 20, 25, 30, 40, 50};

        // STANDARD and BUDGET share the percent threshold of 10, and only the young-GC rate tells
        // them apart (25 against 30).
        m.put("gc_time_percent_warn",  gcWarn[t]);
        m.put("young_gc_rate_warn",    youngGcWarn[t]);

        return m;
    }

    // ── auto-backup ──────────────────────────────────────────────────────
    private static Map<String, Object> autoBackup(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // More frequent backups on better hardware
        String[] schedules = {"every 24h", "every 24h", "every 12h", "every 12h", "every 6h", "every 6h"};
        // The tiers share schedules in pairs (0-1, 2-3, 4-5), and the category is not read.
        m.put("schedule", schedules[t]);

        return m;
    }

    // ── random-tick-optimizer ────────────────────────────────────────────
    private static Map<String, Object> randomTickOptimizer(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Vanilla random tick speed is 3 — keep it there
        // for capable hardware. Only lower it on weaker tiers.
        int[] tickSpeed = {1, 2, 3, 3, 3, 3};
        // Tiers 2 to 5 all give 3, and SHARED_HOSTING gives 1.
        m.put("default_random_tick_speed", tickSpeed[t]);

        return m;
    }

    // ── collision-limiter ────────────────────────────────────────────────
    private static Map<String, Object> collisionLimiter(int t, ServerCategory cat) {
        Map<String, Object> m = new LinkedHashMap<>();

        // Collision limiter is category-driven — prisons/minigames/factions
        // limit boats/minecarts
        switch (cat) {
            case PRISON:
            case MINIGAMES:
            case FACTIONS:
                m.put("disable_collisions.boats", true);
                m.put("disable_collisions.minecarts", true);
                m.put("disable_collisions.projectiles", false);
                m.put("disable_collisions.dropped_items", false);
                break;
            case CREATIVE:
                // Leave vehicles alone on creative, limit projectiles instead
                m.put("disable_collisions.boats", false);
                m.put("disable_collisions.minecarts", false);
                m.put("disable_collisions.projectiles", true);
                m.put("disable_collisions.dropped_items", false);
                break;
            // SURVIVAL, SKYBLOCK and NETWORK land here, with every collision flag false.
            default:
                // Conservative defaults for all other categories
                m.put("disable_collisions.boats", false);
                m.put("disable_collisions.minecarts", false);
                m.put("disable_collisions.projectiles", false);
                m.put("disable_collisions.dropped_items", false);
                break;
        }

        return m;
    }
}
