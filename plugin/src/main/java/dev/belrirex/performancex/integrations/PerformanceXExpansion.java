/*
 * Answers PlaceholderAPI requests under the performancex prefix from the monitor snapshot, module
 * state, the integration manager and JVM metrics. onRequest first checks the requested identifier
 * against the placeholders config section through isEnabled, then reads the monitor snapshot once
 * and dispatches on the identifier in a switch. Identifiers the switch does not match fall through
 * to the integration_ and module_ prefix checks, and anything else returns null. Typed module
 * lookups go through mod, which yields a module only when it is registered under that id, has the
 * expected class and is enabled. Modules with no compile-time type here are called by reflection,
 * and any failure maps to a fixed fallback string.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.Integration;
import dev.belrirex.performancex.modules.antilagmachine.AntiLagMachineModule;
import dev.belrirex.performancex.modules.chunkmanager.ChunkManagerModule;
import dev.belrirex.performancex.modules.collisionlimiter.CollisionLimiterModule;
import dev.belrirex.performancex.modules.diskiothrottler.DiskIoThrottlerModule;
import dev.belrirex.performancex.modules.farmlimiter.FarmLimiterModule;
import dev.belrirex.performancex.modules.hopperlimiter.HopperLimiterModule;
import dev.belrirex.performancex.modules.itemclear.ItemClearModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemmerge.ItemMergeModule;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;
import dev.belrirex.performancex.modules.mobclear.MobClearModule;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;
import dev.belrirex.performancex.modules.packetlimiter.PacketLimiterModule;
import dev.belrirex.performancex.modules.perfdisplay.PerformanceDisplayModule;
import dev.belrirex.performancex.modules.randomtickoptimizer.RandomTickOptimizerModule;
import dev.belrirex.performancex.modules.spawnlimiter.SpawnLimiterModule;
import dev.belrirex.performancex.modules.tileentitythrottler.TileEntityThrottlerModule;
import dev.belrirex.performancex.modules.worldpregen.WorldPregenModule;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * Internal PlaceholderAPI expansion. Placeholders read the monitor snapshot and module state;
 * a few modules are queried by reflection. Each placeholder can be switched off in the
 * {@code placeholders} section of the placeholderapi integration config.
 *
 *  <p>Examples:
 *  <ul>
 *    <li>%performancex_tps_1m%         - current 1-minute TPS</li>
 *    <li>%performancex_mspt%           - current mean ms-per-tick</li>
 *    <li>%performancex_entities%       - total tracked entity count</li>
 *    <li>%performancex_next_clear%     - time until the next item clear</li>
 *    <li>%performancex_chunk_budget_usage% - chunk tick budget usage in percent</li>
 *    <li>%performancex_items_tracked%  - number of items tracked by item-despawn</li>
 *    <li>%performancex_is_lagging%     - "true" / "false" based on current TPS</li>
 *    <li>%performancex_integration_&lt;id&gt;% - integration active/inactive/unknown</li>
 *  </ul>
 */
final class PerformanceXExpansion extends PlaceholderExpansion {

    /**
     * Source of the module manager, integration manager, config manager and plugin description
     * that every lookup below reads through.
     */
    private final PerformanceXPlugin plugin;

    /**
     * Package-private, so only code in this package can create and register the expansion.
     */
    PerformanceXExpansion(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Every placeholder is requested as %performancex_<identifier>%, so the case label "tps"
     * answers %performancex_tps%.
     */
    @Override public String getIdentifier() {
        return "performancex";
    }
    @Override public String getAuthor() {
        return "BelriRex";
    }
    /**
     * Taken from the plugin description, so the reported expansion version follows the plugin's
     * own version.
     */
    @Override public String getVersion() {
        return plugin.getDescription().getVersion();
    }
    /**
     * Returning true asks PlaceholderAPI to keep this expansion registered when PlaceholderAPI
     * reloads.
     */
    @Override public boolean persist() {
        return true;
    }
    /**
     * Registration has no precondition here, because every value is read from this plugin or the
     * JVM.
     */
    @Override public boolean canRegister() {
        return true;
    }

    /**
     * A null return tells PlaceholderAPI the placeholder is not handled, so it leaves the original
     * text in place.
     */
    @Override
    public String onRequest(OfflinePlayer player, String identifier) {
        if (identifier == null) {
            return null;
        }
        // The config key is the whole identifier, so the parameterized form is switched off per
        // id, for example a key named integration_petblocks.
        if (!isEnabled(identifier)) {
            return null;
        }

        // The snapshot is read once so that all snapshot-based cases read the same sample. It is
        // null when the monitor module is missing or disabled, and those cases then answer "?".
        PerformanceMonitorModule monitor = monitor();
        MonitorSnapshot snap = monitor != null ? monitor.snapshot() : null;

        switch (identifier) {
            // ── Core TPS/MSPT ──────────────────────────────────────────────
            case "tps":
                // formatTps caps the value at 20, so a brief spike above 20 still shows as 20.00.
                return snap != null ? formatTps(snap.tps1m) : "?";
            case "tps_5m":
                return snap != null ? formatTps(snap.tps5m) : "?";
            case "tps_15m":
                return snap != null ? formatTps(snap.tps15m) : "?";
            case "mspt":
                return snap != null ? formatMspt(snap.msptAverage) : "?";

            // ── Entity/chunk/player counts ─────────────────────────────────
            case "entities":
                return snap != null ? String.valueOf(snap.totalEntities()) : "?";
            case "chunks":
                return snap != null ? String.valueOf(snap.totalChunks()) : "?";
            case "players":
                // Read live from Bukkit, so this works even without the monitor module.
                return String.valueOf(Bukkit.getOnlinePlayers().size());

            // ── Memory ─────────────────────────────────────────────────────
            case "heap_used": {
                // Bytes become whole MiB by integer division, which truncates; 1,610,612,736 bytes
                // gives 1536.
                if (snap != null) {
                    return String.valueOf(snap.usedHeapBytes / (1024L * 1024L));
                }
                // Without a snapshot, used heap is computed live as total minus free memory of the
                // current heap.
                Runtime rt = Runtime.getRuntime();
                return String.valueOf((rt.totalMemory() - rt.freeMemory()) / (1024L * 1024L));
            }
            case "heap_max":
                if (snap != null) {
                    return String.valueOf(snap.maxHeapBytes / (1024L * 1024L));
                }
                // Runtime maxMemory is the fallback, in the same truncated MiB.
                return String.valueOf(Runtime.getRuntime().maxMemory() / (1024L * 1024L));

            // ── Item-clear ────────────────────────────────────────────────
            case "next_clear":
                return formatNextClear();
            case "next_mobclear":
                return formatNextMobClear();
            case "items_tracked":
                return formatTrackedItems();

            // ── Module counts ─────────────────────────────────────────────
            case "modules_enabled":
                return String.valueOf(plugin.moduleManager().countEnabled());
            case "modules_total":
                return String.valueOf(plugin.moduleManager().all().size());

            // ── Spawn limiter ─────────────────────────────────────────────
            case "spawns_blocked": {
                SpawnLimiterModule sl = mod("spawn-limiter", SpawnLimiterModule.class);
                // A missing or disabled module answers "0", so it reads the same as an active
                // limiter that blocked nothing.
                return sl != null ? String.valueOf(sl.spawnsBlockedThisCycle()) : "0";
            }

            // ── AI throttler ──────────────────────────────────────────────
            case "ai_disabled": {
                MobAiThrottlerModule ai = mod("mob-ai-throttler", MobAiThrottlerModule.class);
                // Both AI cases read counters from the throttler's most recent pass, not running
                // totals kept here.
                return ai != null ? String.valueOf(ai.lastNoAiCount()) : "0";
            }
            case "ai_reduced": {
                MobAiThrottlerModule ai = mod("mob-ai-throttler", MobAiThrottlerModule.class);
                return ai != null ? String.valueOf(ai.lastReducedAiCount()) : "0";
            }

            // ── Anti-lag machine ──────────────────────────────────────────
            case "lag_machines": {
                AntiLagMachineModule alm = mod("anti-lag-machine", AntiLagMachineModule.class);
                return alm != null ? String.valueOf(alm.totalDetections()) : "0";
            }

            // ── World pregen ──────────────────────────────────────────────
            case "pregen_progress": {
                WorldPregenModule wpm = mod("world-pregen", WorldPregenModule.class);
                // Progress needs the module enabled, a job running and an active job object;
                // otherwise "N/A". %.1f uses the JVM default locale, so the decimal separator
                // follows it.
                if (wpm != null && wpm.isRunning()) {
                    WorldPregenModule.PregenJob job = wpm.activeJob();
                    return job != null ? String.format("%.1f", job.progressPercent()) : "N/A";
                }
                return "N/A";
            }
            case "pregen_world": {
                WorldPregenModule wpm = mod("world-pregen", WorldPregenModule.class);
                if (wpm != null && wpm.isRunning()) {
                    WorldPregenModule.PregenJob job = wpm.activeJob();
                    // A job with no world also answers "N/A" rather than failing on getName.
                    return job != null && job.world() != null ? job.world().getName() : "N/A";
                }
                return "N/A";
            }

            // ── Farm limiter ──────────────────────────────────────────────
            case "farm_blocked": {
                FarmLimiterModule fm = mod("farm-limiter", FarmLimiterModule.class);
                if (fm == null) {
                    return "0";
                }
                // Spawner, growth and item-flood blocks are summed into one figure; the parts are
                // not available separately here.
                return String.valueOf(
                                fm.spawnerBlockedCount() + fm.growthBlockedCount() + fm.itemFloodBlockedCount());
            }

            // ── Tile entity throttler ─────────────────────────────────────
            case "tile_throttled": {
                TileEntityThrottlerModule tet = mod("tile-entity-throttler", TileEntityThrottlerModule.class);
                return tet != null ? String.valueOf(tet.lastThrottledCount()) : "0";
            }

            // ── Chunk manager ─────────────────────────────────────────────
            case "chunks_unloaded": {
                ChunkManagerModule cm = mod("chunk-manager", ChunkManagerModule.class);
                return cm != null ? String.valueOf(cm.lastUnloadedCount()) : "0";
            }

            // ── Item merge ────────────────────────────────────────────────
            case "items_merged": {
                ItemMergeModule im = mod("item-merge", ItemMergeModule.class);
                return im != null ? String.valueOf(im.lastMergeCount()) : "0";
            }

            // ── Collision limiter ─────────────────────────────────────────
            case "collision_lag_mode": {
                CollisionLimiterModule cl = mod("collision-limiter", CollisionLimiterModule.class);
                if (cl == null) {
                    // A missing or disabled limiter reports "inactive", the same as a limiter that
                    // is not in lag mode.
                    return "inactive";
                }
                return cl.isLagModeActive() ? "active" : "inactive";
            }

            // ── Integration statuses ──────────────────────────────────────
            case "integrations_active":
                // The integration manager is null-checked before use, and "0" is returned while it
                // is absent.
                return plugin.integrationManager() != null
                        ? String.valueOf(plugin.integrationManager().countEnabled())
                        : "0";
            case "integrations_total":
                return plugin.integrationManager() != null
                        ? String.valueOf(plugin.integrationManager().all().size())
                        : "0";
            case "lag_throttle_active": {
                HopperLimiterModule hl = mod("hopper-limiter", HopperLimiterModule.class);
                // Boolean.toString yields "true" or "false", matching the fallback string.
                return hl != null ? String.valueOf(hl.isLagThrottleActive()) : "false";
            }
            case "packets_throttled": {
                PacketLimiterModule pl = mod("packet-limiter", PacketLimiterModule.class);
                return pl != null ? String.valueOf(pl.getThrottleCount()) : "0";
            }

            // ── Further modules ───────────────────────────────────────────
            case "random_tick_speed": {
                RandomTickOptimizerModule rto = mod("random-tick-optimizer", RandomTickOptimizerModule.class);
                // The first entry of Bukkit.getWorlds() is the server's default world, so only
                // that world's speed is reported.
                if (rto != null && !Bukkit.getWorlds().isEmpty()) {
                    return String.valueOf(rto.getCurrentSpeed((World) Bukkit.getWorlds().get(0)));
                }
                // Without the optimizer, the world's own randomTickSpeed game rule is returned as
                // a string; with no worlds loaded, "3" is returned as a fixed value.
                return Bukkit.getWorlds().isEmpty()
                        ? "3"
                        : ((World) Bukkit.getWorlds().get(0)).getGameRuleValue("randomTickSpeed");
            }
            case "chunk_budget_usage": {
                // This module is fetched untyped from the module map, so its enabled state is
                // checked here rather than through mod.
                dev.belrirex.performancex.core.module.Module cbm =
                        plugin.moduleManager().all().get("chunk-tick-budget");
                if (cbm == null || !cbm.isEnabled()) return "N/A";
                try {
                    // Reflection looks up a public no-argument getBudgetUsagePercent. A missing
                    // method, an invocation error or a non-Number result (ClassCastException) is
                    // caught by the Throwable handler and gives "N/A".
                    Object pct = cbm.getClass().getMethod("getBudgetUsagePercent").invoke(cbm);
                    return pct != null ? String.format("%.1f", ((Number) pct).doubleValue()) : "N/A";
                } catch (Throwable e) {
                    return "N/A";
                }
            }
            case "tile_throttle_count": {
                // Same counter and fallback as tile_throttled, so both identifiers always return
                // the same value.
                TileEntityThrottlerModule tet = mod("tile-entity-throttler", TileEntityThrottlerModule.class);
                return tet != null ? String.valueOf(tet.lastThrottledCount()) : "0";
            }
            case "pathfinding_limited": {
                dev.belrirex.performancex.core.module.Module plm =
                        plugin.moduleManager().all().get("pathfinding-limiter");
                if (plm == null || !plm.isEnabled()) return "0";
                try {
                    // The count is read reflectively and truncated to int; any failure or a null
                    // result gives "0".
                    Object cnt = plm.getClass().getMethod("lastLimitedCount").invoke(plm);
                    return cnt != null ? String.valueOf(((Number) cnt).intValue()) : "0";
                } catch (Throwable e) {
                    return "0";
                }
            }
            case "breeding_throttled": {
                dev.belrirex.performancex.core.module.Module btm =
                        plugin.moduleManager().all().get("breeding-throttler");
                if (btm == null || !btm.isEnabled()) return "0";
                try {
                    // Same reflective pattern for the breeding counter: a missing module, a
                    // disabled module, null or any thrown error all answer "0".
                    Object cnt = btm.getClass().getMethod("breedingCancelled").invoke(btm);
                    return cnt != null ? String.valueOf(((Number) cnt).intValue()) : "0";
                } catch (Throwable e) {
                    return "0";
                }
            }
            case "mob_stack_count": {
                dev.belrirex.performancex.core.module.Module msm =
                        plugin.moduleManager().all().get("mob-stacker");
                if (msm == null || !msm.isEnabled()) return "0";
                try {
                    // Same reflective pattern for the stacker's last count.
                    Object cnt = msm.getClass().getMethod("lastStackedCount").invoke(msm);
                    return cnt != null ? String.valueOf(((Number) cnt).intValue()) : "0";
                } catch (Throwable e) {
                    return "0";
                }
            }
            case "gc_pressure": {
                dev.belrirex.performancex.core.module.Module gcm =
                        plugin.moduleManager().all().get("gc-pressure-monitor");
                if (gcm == null || !gcm.isEnabled()) return "N/A";
                try {
                    // The reflective result is returned through toString, so a Boolean result
                    // shows as "true" or "false". A null result shows "LOW", and a missing or
                    // disabled module shows "N/A".
                    Object lvl = gcm.getClass().getMethod("isUnderPressure").invoke(gcm);
                    return lvl != null ? lvl.toString() : "LOW";
                } catch (Throwable e) {
                    return "N/A";
                }
            }
            case "cpu_load":
                try {
                    OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
                    // The system-wide CPU load is only available through the com.sun.management
                    // extension of the bean; other implementations answer "N/A".
                    if (!(osBean instanceof com.sun.management.OperatingSystemMXBean)) return "N/A";
                    // getSystemCpuLoad returns a fraction from 0 to 1, or a negative value when
                    // unavailable. Scaling and clamping at 0 turn 0.237 into "23.7" and an
                    // unavailable reading into "0.0".
                    double load = ((com.sun.management.OperatingSystemMXBean) osBean).getSystemCpuLoad() * 100.0;
                    return String.format("%.1f", Math.max(0, load));
                } catch (Throwable e) {
                    return "N/A";
                }

            case "world_pregen_eta": {
                WorldPregenModule wpm = mod("world-pregen", WorldPregenModule.class);
                if (wpm == null || !wpm.isRunning()) return "N/A";
                WorldPregenModule.PregenJob job = wpm.activeJob();
                if (job == null) return "N/A";
                try {
                    // etaSeconds is looked up on the job's runtime class, so any job type exposing
                    // it works. A result that is not a Number, or is negative, gives "N/A".
                    Object etaSec = job.getClass().getMethod("etaSeconds").invoke(job);
                    if (!(etaSec instanceof Number)) return "N/A";
                    long sec = ((Number) etaSec).longValue();
                    if (sec < 0) return "N/A";
                    if (sec < 60) return sec + "s";
                    // Above a minute the value splits into minutes and zero-padded seconds; 125
                    // seconds gives min 2, s 5 and "2m05s".
                    long min = sec / 60, s = sec % 60;
                    return min + "m" + (s < 10 ? "0" + s : s) + "s";
                } catch (Throwable e) {
                    return "N/A";
                }
            }

            // ── Computed helpers ──────────────────────────────────────────
            case "heap_percent": {
                // Always computed live from Runtime, even when a snapshot exists, unlike heap_used
                // and heap_max.
                Runtime heapRt = Runtime.getRuntime();
                long used = heapRt.totalMemory() - heapRt.freeMemory();
                long max = heapRt.maxMemory();
                // The max > 0 guard avoids dividing by zero; 512 MiB used of a 2048 MiB max gives
                // "25.0".
                return String.format("%.1f", max > 0 ? (used * 100.0 / max) : 0.0);
            }
            case "tps_color": {
                // With no snapshot, TPS is treated as 20, which selects the green code.
                double tps = snap != null ? snap.tps1m : 20.0;
                // The result is a legacy & colour code; 19.5 gives &a, 16.4 gives &e, 12 gives &6
                // and 8 gives &c.
                if (tps >= 19) return "&a";
                if (tps >= 15) return "&e";
                if (tps >= 10) return "&6";
                return "&c";
            }
            case "is_lagging": {
                double tps = snap != null ? snap.tps1m : 20.0;
                // Lagging means a 1-minute TPS below 18.0; without a snapshot this is always
                // "false".
                return tps < 18.0 ? "true" : "false";
            }
            case "tps_1m":
                // Identical output to the tps case.
                return snap != null ? formatTps(snap.tps1m) : "?";

            // ── perf-display module ───────────────────────────────────────
            case "holograms": {
                PerformanceDisplayModule pdm = mod("perf-display", PerformanceDisplayModule.class);
                return pdm != null ? String.valueOf(pdm.hologramCount()) : "0";
            }

            // ── disk-io-throttler module ──────────────────────────────────
            case "disk_io_deferred": {
                DiskIoThrottlerModule dit = mod("disk-io-throttler", DiskIoThrottlerModule.class);
                return dit != null ? String.valueOf(dit.isDeferringWrites()) : "false";
            }
        }

        // %performancex_integration_<id>% - parameterized integration status
        if (identifier.startsWith("integration_")) {
            String igId = identifier.substring("integration_".length());
            if (plugin.integrationManager() != null) {
                Integration ig = plugin.integrationManager().get(igId);
                return ig != null ? (ig.isEnabled() ? "active" : "inactive") : "unknown";
            }
            return "unknown";
        }

        // %performancex_module_<id>% - module enabled/disabled status
        if (identifier.startsWith("module_")) {
            // Module ids keep their hyphens after the prefix, so "module_item-clear" looks up
            // "item-clear".
            String modId = identifier.substring("module_".length());
            dev.belrirex.performancex.core.module.Module m = plugin.moduleManager().all().get(modId);
            return m != null ? (m.isEnabled() ? "enabled" : "disabled") : "unknown";
        }

        // Unknown identifiers return null so PlaceholderAPI treats them as unhandled.
        return null;
    }

    /**
     * Each placeholder defaults to enabled, and a missing placeholders section enables all of
     * them; only an explicit false switches one off.
     */
    private boolean isEnabled(String placeholder) {
        ConfigurationSection cfg = plugin.configManager()
                .getIntegrationConfig("placeholderapi")
                .getConfigurationSection("placeholders");
        if (cfg == null) {
            return true;
        }
        return cfg.getBoolean(placeholder, true);
    }

    private PerformanceMonitorModule monitor() {
        // The monitor is registered under the id "monitor" and is treated as absent when disabled.
        return mod("monitor", PerformanceMonitorModule.class);
    }

    /**
     * isInstance is false for null and for objects of the wrong class, so unknown ids return null
     * without a cast error. Disabled modules are also returned as null, which sends every caller
     * to its fallback.
     */
    private <T> T mod(String id, Class<T> type) {
        Object o = plugin.moduleManager().all().get(id);
        if (type.isInstance(o) && ((dev.belrirex.performancex.core.module.Module) o).isEnabled()) {
            return type.cast(o);
        }
        return null;
    }

    /**
     * Returns the time until the next item clear as "Ns" below a minute or "M:SS" otherwise,
     * or "N/A" if unavailable.
     */
    private String formatNextClear() {
        Object o = plugin.moduleManager().all().get("item-clear");
        // The module must be both of the item-clear class and enabled; otherwise "N/A".
        if (!(o instanceof ItemClearModule) || !((ItemClearModule) o).isEnabled()) {
            return "N/A";
        }
        ItemClearModule m = (ItemClearModule) o;
        long next = m.nextRunMillis();
        // Long.MAX_VALUE marks that no next run is scheduled.
        if (next == Long.MAX_VALUE) {
            return "N/A";
        }
        // A run time that has already passed is clamped to zero, so it shows "0s" rather than a
        // negative value.
        long remaining = Math.max(0L, next - System.currentTimeMillis());
        long seconds = remaining / 1000L;
        if (seconds < 60) {
            return seconds + "s";
        }
        // 754,000 ms remaining gives 754 s, min 12 and sec 34, so "12:34". This differs from the
        // "2m05s" style of the pregen ETA.
        long min = seconds / 60L;
        long sec = seconds % 60L;
        return min + ":" + (sec < 10 ? "0" + sec : sec);
    }

    /**
     * Reports only whether mob-clear is enabled: "active" or "N/A", with no timing.
     */
    private String formatNextMobClear() {
        Object o = plugin.moduleManager().all().get("mob-clear");
        if (!(o instanceof MobClearModule) || !((MobClearModule) o).isEnabled()) {
            return "N/A";
        }
        return "active";
    }

    /**
     * A missing or disabled item-despawn module counts as zero tracked items.
     */
    private String formatTrackedItems() {
        Object o = plugin.moduleManager().all().get("item-despawn");
        if (!(o instanceof ItemDespawnModule) || !((ItemDespawnModule) o).isEnabled()) {
            return "0";
        }
        return String.valueOf(((ItemDespawnModule) o).trackedCount());
    }

    private static String formatTps(double tps) {
        // Capped at 20.0 and rounded to two places; 20.03 gives "20.00" and 19.4567 gives "19.46".
        return String.format("%.2f", Math.min(20.0, tps));
    }

    private static String formatMspt(double mspt) {
        // No cap is applied, only one decimal place; 52.34 gives "52.3".
        return String.format("%.1f", mspt);
    }
}
