/*
 * Builds the live diagnostic report behind the debug subcommand. It picks one section from the
 * first argument and prints it to the sender, or the overview when no known section is named. Each
 * section method looks up the modules it needs through mod, which gives null for a module that is
 * missing, of another type or disabled, and then either prints that module's counters or a "not
 * enabled" line. Every section is framed by header and footer, and all output goes through send as
 * MiniMessage markup. Tab completion offers the names in ALL_SECTIONS that match the typed prefix.
 */
package dev.belrirex.performancex.commands.sub;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.integration.Integration;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.modules.antilagmachine.AntiLagMachineModule;
import dev.belrirex.performancex.modules.breedingthrottler.BreedingThrottlerModule;
import dev.belrirex.performancex.modules.chunkmanager.ChunkManagerModule;
import dev.belrirex.performancex.modules.chunktickbudget.ChunkTickBudgetModule;
import dev.belrirex.performancex.modules.collisionlimiter.CollisionLimiterModule;
import dev.belrirex.performancex.modules.cpustabilizer.CpuStabilizerModule;
import dev.belrirex.performancex.modules.explosionoptimizer.ExplosionOptimizerModule;
import dev.belrirex.performancex.modules.farmlimiter.FarmLimiterModule;
import dev.belrirex.performancex.modules.itemclear.ItemClearModule;
import dev.belrirex.performancex.modules.itemdespawn.ItemDespawnModule;
import dev.belrirex.performancex.modules.itemmerge.ItemMergeModule;
import dev.belrirex.performancex.modules.mobaithrottler.MobAiThrottlerModule;
import dev.belrirex.performancex.modules.pathfindinglimiter.PathfindingLimiterModule;
import dev.belrirex.performancex.modules.portallimiter.PortalLimiterModule;
import dev.belrirex.performancex.modules.ramoptimizer.RamOptimizerModule;
import dev.belrirex.performancex.modules.spawnlimiter.SpawnLimiterModule;
import dev.belrirex.performancex.modules.tileentitythrottler.TileEntityThrottlerModule;
import dev.belrirex.performancex.modules.villageroptimizer.VillagerOptimizerModule;
import dev.belrirex.performancex.modules.worldpregen.WorldPregenModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

/**
 * Shows live diagnostic information, split into sections.
 */
public final class DebugSubcommand implements Subcommand {

    /**
     * Section names used only for tab completion; execute's switch and usage() list the same names
     * separately, so a new section has to be added in all three places to be both reachable and
     * suggested.
     */
    private static final String[] ALL_SECTIONS = {
            "overview", "items", "mobs", "entities", "integrations", "ai",
            "spawns", "farms", "chunks", "lagmachine", "tiles", "pregen", "collisions", "merge",
            "cpu", "ram"
    };

    /**
     * Gives access to the module manager, integration manager, message manager and version info
     * that the sections read from.
     */
    private final PerformanceXPlugin plugin;

    public DebugSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public String name()       { return "debug"; }
    @Override public String permission() { return "performancex.command.debug"; }
    @Override public String usage()      { return "debug [overview|items|mobs|entities|integrations|ai|spawns|farms|chunks|lagmachine|tiles|pregen|collisions|merge|cpu|ram]"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // With no argument the overview is shown. Lowercasing lets "Items" or "ITEMS" match the
        // lowercase case labels below.
        String section = args.length > 0 ? args[0].toLowerCase() : "overview";

        // An unrecognised section name falls through to the default branch and prints the overview
        // rather than an error.
        switch (section) {
            case "items"        -> debugItems(sender);
            case "mobs"         -> debugMobs(sender);
            case "entities"     -> debugEntities(sender);
            case "integrations" -> debugIntegrations(sender);
            case "ai"           -> debugAi(sender);
            case "spawns"       -> debugSpawns(sender);
            case "farms"        -> debugFarms(sender);
            case "chunks"       -> debugChunks(sender);
            case "lagmachine"   -> debugLagMachine(sender);
            case "tiles"        -> debugTiles(sender);
            case "pregen"       -> debugPregen(sender);
            case "collisions"   -> debugCollisions(sender);
            case "merge"        -> debugMerge(sender);
            case "cpu"          -> debugCpu(sender);
            case "ram"          -> debugRam(sender);
            default             -> debugOverview(sender);
        }
    }

    /**
     * Combines runtime facts, the on/off state and recent tick cost of each module, short counters
     * from a few modules, and per-world entity and chunk totals into one report.
     */
    private void debugOverview(CommandSender sender) {
        header(sender, "PX Debug — Overview");
        send(sender, " <dark_gray>| <gray>Platform    <white>" + plugin.versionInfo().describe());
        send(sender, " <dark_gray>| <gray>Java        <white>" + System.getProperty("java.version"));

        Runtime rt = Runtime.getRuntime();
        // Used heap is total minus free. Dividing by 1,048,576 (2^20) turns bytes into MiB with
        // truncation, so 1,572,864 bytes prints as 1MB.
        long used = (rt.totalMemory() - rt.freeMemory()) / 1_048_576;
        long max  = rt.maxMemory() / 1_048_576;
        send(sender, " <dark_gray>| <gray>Memory      <white>" + used + "MB <dark_gray>/ <white>" + max + "MB");
        // Thread.activeCount is only an estimate of the live threads in the calling thread's
        // group, not a JVM-wide total.
        send(sender, " <dark_gray>| <gray>Threads     <white>" + Thread.activeCount());
        // Shows whether this command is running on the server's primary thread.
        send(sender, " <dark_gray>| <gray>Main Thread <white>" + (Bukkit.isPrimaryThread() ? "<green>yes" : "<red>no (async)"));
        send(sender, "");

        // Module status
        send(sender, " <gray>Modules:");
        // Lists every registered module, disabled ones included, in whatever order the manager's
        // map yields.
        for (dev.belrirex.performancex.core.module.Module m : plugin.moduleManager().all().values()) {
            String state = m.isEnabled() ? "<green>ON " : "<red>OFF";
            String timing = "";
            // Only enabled modules that extend AbstractModule get a timing, because
            // avgTickNanosLastMs is defined on that class.
            if (m instanceof AbstractModule am && m.isEnabled()) {
                // Asks for the average over a 60,000 ms window.
                long avgNanos = am.avgTickNanosLastMs(60_000L);
                // An average of zero or less is left out. Dividing by 1,000,000.0 turns
                // nanoseconds into milliseconds, so 1,234,567 ns prints as "(1.235ms)".
                if (avgNanos > 0) {
                    timing = " <dark_gray>(" + String.format("%.3f", avgNanos / 1_000_000.0) + "ms)";
                }
            }
            send(sender, "  <dark_gray>- " + state + " <gray>" + m.id() + timing);
        }
        send(sender, "");

        // Quick module snapshots
        send(sender, " <gray>Quick Stats:");

        // Item despawn
        Object despawn = plugin.moduleManager().all().get("item-despawn");
        // The map lookup plus the instanceof-and-enabled test here does what mod() does for the
        // modules below: the line is skipped when the module is missing, of another type or off.
        if (despawn instanceof ItemDespawnModule id && id.isEnabled()) {
            send(sender, "  <dark_gray>- <gray>Item despawn  <white>" + id.trackedCount() + " <gray>tracked");
        }

        // Mob AI batch
        MobAiThrottlerModule ai = mod("mob-ai-throttler", MobAiThrottlerModule.class);
        // mod() returns null for a disabled module, so each quick-stat line only appears while its
        // module is enabled.
        if (ai != null) {
            send(sender, "  <dark_gray>- <gray>Mob AI        <green>" + ai.lastFullAiCount() + " <gray>full  <yellow>" + ai.lastReducedAiCount() + " <gray>reduced  <red>" + ai.lastNoAiCount() + " <gray>no AI");
        }

        // Spawn limiter
        SpawnLimiterModule sl = mod("spawn-limiter", SpawnLimiterModule.class);
        if (sl != null) {
            send(sender, "  <dark_gray>- <gray>Spawn limiter <white>" + sl.spawnsBlockedThisCycle() + " <gray>blocked this cycle");
        }

        // Lag machine
        AntiLagMachineModule alm = mod("anti-lag-machine", AntiLagMachineModule.class);
        if (alm != null) {
            send(sender, "  <dark_gray>- <gray>Lag machines  <white>" + alm.totalDetections() + " <gray>detections");
        }

        // Pregen
        WorldPregenModule wpm = mod("world-pregen", WorldPregenModule.class);
        // The pre-gen line needs the module to be running and a non-null active job, since
        // progress is read from the job.
        if (wpm != null && wpm.isRunning()) {
            dev.belrirex.performancex.modules.worldpregen.WorldPregenModule.PregenJob job = wpm.activeJob();
            if (job != null) {
                // A job with no world shows "?" as its world name.
                send(sender, "  <dark_gray>- <gray>Pre-gen       <white>" + String.format("%.1f%%", job.progressPercent()) + " <gray>in " + (job.world() != null ? job.world().getName() : "?"));
            }
        }

        // World info
        send(sender, "");
        send(sender, " <gray>Worlds:");
        for (World w : Bukkit.getWorlds()) {
            int ent = 0;
            int items = 0;
            int living = 0;
            // If iterating a world's entities throws, the counts gathered up to that point are
            // still printed and the loop goes on to the next world.
            try {
                for (Entity e : w.getEntities()) {
                    ent++;
                    if (e instanceof org.bukkit.entity.Item) {
                        items++;
                    } else if (e instanceof org.bukkit.entity.LivingEntity && !(e instanceof org.bukkit.entity.Player)) {
                        living++;
                    }
                }
            } catch (Throwable ignored) {}
            // The chunk figure is the length of the world's loaded-chunk array, read fresh for
            // each world.
            send(sender, "  <dark_gray>- <white>" + w.getName() + " <gray>" + ent + " ent, " + items + " items, " + living + " mobs, " + w.getLoadedChunks().length + " chunks");
        }

        footer(sender);
    }

    private void debugItems(CommandSender sender) {
        header(sender, "Debug: Items");
        ItemDespawnModule mod = mod("item-despawn", ItemDespawnModule.class);
        // The early return still prints the footer, so the output frame stays closed. The other
        // sections follow the same pattern.
        if (mod == null) {
            send(sender, " <red>item-despawn module is not enabled.");
            footer(sender);
            return;
        }
        send(sender, " <gray>Tracked: <white>" + mod.trackedCount());
        // Shows only the renderer's simple class name, or "none" when the module has no renderer.
        send(sender, " <gray>Label renderer: <white>" + (mod.renderer() != null ? mod.renderer().getClass().getSimpleName() : "none"));

        // Ground item count per world
        for (World w : Bukkit.getWorlds()) {
            int total = 0;
            try {
                for (Entity e : w.getEntities()) if (e instanceof Item) total++;
            } catch (Throwable ignored) {}
            // The module is asked by world name whether it is disabled there, so the ground-item
            // count is printed even for worlds it ignores.
            String state = mod.isWorldDisabled(w.getName()) ? "<red>DISABLED" : "<green>active";
            send(sender, " <dark_gray>| <white>" + w.getName() + " <gray>" + total + " ground items " + state);
        }

        // Item clear schedule
        ItemClearModule ic = mod("item-clear", ItemClearModule.class);
        if (ic != null) {
            long next = ic.nextRunMillis();
            // Long.MAX_VALUE from nextRunMillis is read as "no scheduled run" and shown as manual
            // only.
            if (next != Long.MAX_VALUE) {
                // Integer division truncates to whole seconds, and Math.max turns an
                // already-passed time into 0. For example, 2,500 ms ahead prints "2s".
                long s = Math.max(0, (next - System.currentTimeMillis()) / 1000);
                send(sender, " <gray>Next clear: <white>" + s + "s");
            } else {
                send(sender, " <gray>Next clear: <white>manual only");
            }
        }

        ItemMergeModule imm = mod("item-merge", ItemMergeModule.class);
        if (imm != null) {
            send(sender, " <gray>Merges last sweep: <white>" + imm.lastMergeCount());
        }

        footer(sender);
    }

    private void debugMobs(CommandSender sender) {
        header(sender, "Debug: Mobs");
        for (World w : Bukkit.getWorlds()) {
            // The LinkedHashMap keeps entity types in first-seen order. Because the later sort is
            // stable, types with equal counts keep that order.
            Map<String, Integer> counts = new LinkedHashMap<>();
            try {
                for (LivingEntity e : w.getLivingEntities()) {
                    if (e instanceof Player) continue;
                    String type = e.getType().name();
                    Integer c = counts.get(type);
                    // A type seen for the first time gets a count of 1, and later sightings add
                    // one.
                    counts.put(type, c == null ? 1 : c + 1);
                }
            } catch (Throwable ignored) {}

            // counts.size() is the number of distinct non-player living types, not the number of
            // entities.
            send(sender, " <white>" + w.getName() + " <gray>(" + counts.size() + " types)");

            // Sort descending
            List<Map.Entry<String, Integer>> sorted = sortedByValueDesc(counts);
            int shown = 0;
            for (Map.Entry<String, Integer> e : sorted) {
                // The post-increment check breaks on the ninth entry, so at most the 8 largest
                // types are printed.
                if (shown++ >= 8) break;
                send(sender, "  <dark_gray>- <gray>" + e.getKey().toLowerCase() + " <white>x" + e.getValue());
            }
            // The remaining types are summarised. With 11 types the line reads "... and 3 more
            // types".
            if (sorted.size() > 8) {
                send(sender, "  <dark_gray>  ... and " + (sorted.size() - 8) + " more types");
            }
        }
        footer(sender);
    }

    /**
     * Same tally as debugMobs, but over all non-player entities, items included, with a world
     * total and a limit of 10 types.
     */
    private void debugEntities(CommandSender sender) {
        header(sender, "Debug: Entities");
        for (World w : Bukkit.getWorlds()) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            try {
                for (Entity e : w.getEntities()) {
                    if (e instanceof Player) continue;
                    String type = e.getType().name();
                    Integer c = counts.get(type);
                    counts.put(type, c == null ? 1 : c + 1);
                }
            } catch (Throwable ignored) {}

            int total = 0;
            // The world total is the sum of the per-type counts, so it also excludes players.
            for (int v : counts.values()) total += v;
            send(sender, " <white>" + w.getName() + " <gray>(" + total + " entities, " + counts.size() + " types)");

            List<Map.Entry<String, Integer>> sorted = sortedByValueDesc(counts);
            int shown = 0;
            for (Map.Entry<String, Integer> e : sorted) {
                if (shown++ >= 10) break;
                send(sender, "  <dark_gray>- <gray>" + e.getKey().toLowerCase() + " <white>x" + e.getValue());
            }
            if (sorted.size() > 10) {
                send(sender, "  <dark_gray>  ... and " + (sorted.size() - 10) + " more types");
            }
        }
        footer(sender);
    }

    private void debugIntegrations(CommandSender sender) {
        header(sender, "Debug: Integrations");
        for (Integration i : plugin.integrationManager().all().values()) {
            String state = i.isEnabled() ? "<green>ACTIVE  " : "<dark_gray>inactive";
            // The integration's own enabled flag and whether its target plugin is enabled on the
            // server are shown side by side, because the two can differ.
            String pluginPresent = Bukkit.getPluginManager().isPluginEnabled(i.pluginName())
                ? "<green>found" : "<red>missing";
            send(sender, " <dark_gray>| " + state + " <gray>" + i.id() + " <dark_gray>(<gray>plugin: " + pluginPresent + "<dark_gray>)");
        }
        footer(sender);
    }

    private void debugAi(CommandSender sender) {
        header(sender, "Debug: Mob AI Throttler");
        MobAiThrottlerModule ai = mod("mob-ai-throttler", MobAiThrottlerModule.class);
        if (ai == null) { send(sender, " <red>mob-ai-throttler is not enabled."); footer(sender); return; }
        send(sender, " <dark_gray>| <gray>Full AI      <green>" + ai.lastFullAiCount() + " <gray>mobs");
        send(sender, " <dark_gray>| <gray>Reduced AI   <yellow>" + ai.lastReducedAiCount() + " <gray>mobs (ticks every 4th cycle)");
        send(sender, " <dark_gray>| <gray>No AI        <red>" + ai.lastNoAiCount() + " <gray>mobs (frozen)");
        // The three buckets are summed so each can be read as a share of all mobs the throttler
        // classified in its last pass.
        int total = ai.lastFullAiCount() + ai.lastReducedAiCount() + ai.lastNoAiCount();
        // The guard keeps the percentage below from dividing by zero when no mobs were classified.
        if (total > 0) {
            // Frozen mobs count as fully saved and reduced mobs as 0.75 saved, matching the "every
            // 4th cycle" label. With 10 full, 8 reduced and 2 none: (2 + 6) / 20 = 40%.
            send(sender, " <dark_gray>| <gray>Savings      <white>" + String.format("%.0f%%", ((ai.lastNoAiCount() + ai.lastReducedAiCount() * 0.75) / total * 100)) + " <gray>estimated AI tick reduction");
        }

        // Pathfinding-limiter buckets are added to the AI section only when that module is
        // enabled.
        PathfindingLimiterModule pl = mod("pathfinding-limiter", PathfindingLimiterModule.class);
        if (pl != null) {
            send(sender, "");
            send(sender, " <gray>Pathfinding Limiter:");
            send(sender, " <dark_gray>| <gray>Full AI      <green>" + pl.fullAiCount() + " <gray>mobs");
            send(sender, " <dark_gray>| <gray>Half AI      <yellow>" + pl.halfAiCount() + " <gray>mobs");
            send(sender, " <dark_gray>| <gray>Quarter AI   <gold>" + pl.quarterAiCount() + " <gray>mobs");
            send(sender, " <dark_gray>| <gray>No AI        <red>" + pl.disabledCount() + " <gray>mobs");
        }

        VillagerOptimizerModule vo = mod("villager-optimizer", VillagerOptimizerModule.class);
        if (vo != null) {
            send(sender, "");
            send(sender, " <gray>Villager Optimizer:");
            // This figure is a lifetime total, unlike the last-pass counts above it.
            send(sender, " <dark_gray>| <gray>Total optimized (lifetime)  <white>" + vo.totalOptimized());
        }

        footer(sender);
    }

    private void debugSpawns(CommandSender sender) {
        header(sender, "Debug: Spawn Limiter");
        SpawnLimiterModule sl = mod("spawn-limiter", SpawnLimiterModule.class);
        if (sl == null) { send(sender, " <red>spawn-limiter is not enabled."); footer(sender); return; }
        // The per-cycle and lifetime block counts are printed together so a current spike can be
        // compared with the running total.
        send(sender, " <dark_gray>| <gray>Blocked this cycle  <white>" + sl.spawnsBlockedThisCycle());
        send(sender, " <dark_gray>| <gray>Blocked lifetime    <white>" + sl.totalSpawnsBlocked());
        footer(sender);
    }

    private void debugFarms(CommandSender sender) {
        header(sender, "Debug: Farm Limiter");
        FarmLimiterModule fm = mod("farm-limiter", FarmLimiterModule.class);
        if (fm == null) { send(sender, " <red>farm-limiter is not enabled."); footer(sender); return; }
        // Each of the four counters comes from its own accessor on the farm limiter and is printed
        // as returned.
        send(sender, " <dark_gray>| <gray>Spawner events blocked  <white>" + fm.spawnerBlockedCount());
        send(sender, " <dark_gray>| <gray>Crop growth blocked     <white>" + fm.growthBlockedCount());
        send(sender, " <dark_gray>| <gray>Item flood blocked      <white>" + fm.itemFloodBlockedCount());
        send(sender, " <dark_gray>| <gray>Breeding blocked        <white>" + fm.breedingBlockedCount());
        footer(sender);
    }

    private void debugChunks(CommandSender sender) {
        header(sender, "Debug: Chunk Manager");
        ChunkManagerModule cm = mod("chunk-manager", ChunkManagerModule.class);
        if (cm == null) { send(sender, " <red>chunk-manager is not enabled."); footer(sender); return; }
        // The two counters cover different windows: unloads are per last sweep and blocked loads
        // are per last second.
        send(sender, " <dark_gray>| <gray>Stale chunks unloaded   <white>" + cm.lastUnloadedCount() + " <gray>last sweep");
        send(sender, " <dark_gray>| <gray>Chunk loads blocked     <white>" + cm.lastBlockedLoads() + " <gray>last second");
        send(sender, "");
        send(sender, " <gray>Loaded chunks per world:");
        // Loaded-chunk counts are read directly from each world, so they are printed whenever
        // chunk-manager is enabled, whatever its own counters say.
        for (World w : Bukkit.getWorlds()) {
            send(sender, "  <dark_gray>- <white>" + w.getName() + " <gray>" + w.getLoadedChunks().length + " chunks");
        }

        // Chunk-tick-budget figures are added to the chunks section only when that module is
        // enabled.
        ChunkTickBudgetModule ctb = mod("chunk-tick-budget", ChunkTickBudgetModule.class);
        if (ctb != null) {
            send(sender, "");
            send(sender, " <gray>Chunk Tick Budget:");
            send(sender, " <dark_gray>| <gray>Hot chunks detected  <white>" + ctb.getHotChunkCount());
            send(sender, " <dark_gray>| <gray>Chunks frozen (AI)   <white>" + ctb.getFrozenChunkCount());
        }

        footer(sender);
    }

    private void debugLagMachine(CommandSender sender) {
        header(sender, "Debug: Anti-Lag Machine");
        AntiLagMachineModule alm = mod("anti-lag-machine", AntiLagMachineModule.class);
        if (alm == null) { send(sender, " <red>anti-lag-machine is not enabled."); footer(sender); return; }
        // Only the lifetime detection total is available; no per-cycle breakdown is shown.
        send(sender, " <dark_gray>| <gray>Total detections  <white>" + alm.totalDetections());
        footer(sender);
    }

    private void debugTiles(CommandSender sender) {
        header(sender, "Debug: Tile Entity Throttler");
        TileEntityThrottlerModule tet = mod("tile-entity-throttler", TileEntityThrottlerModule.class);
        if (tet == null) { send(sender, " <red>tile-entity-throttler is not enabled."); footer(sender); return; }
        send(sender, " <dark_gray>| <gray>Throttled last sweep  <white>" + tet.lastThrottledCount());
        send(sender, " <dark_gray>| <gray>Active (near player)  <white>" + tet.lastActiveCount());
        // Throttled plus active gives the tile entities considered in the last sweep.
        int total = tet.lastThrottledCount() + tet.lastActiveCount();
        // Skipping the ratio at zero avoids dividing by zero. For example, 30 throttled and 90
        // active prints "25%".
        if (total > 0) {
            send(sender, " <dark_gray>| <gray>Throttle ratio        <white>" + String.format("%.0f%%", tet.lastThrottledCount() * 100.0 / total));
        }
        footer(sender);
    }

    private void debugPregen(CommandSender sender) {
        header(sender, "Debug: World Pre-Gen");
        WorldPregenModule wpm = mod("world-pregen", WorldPregenModule.class);
        if (wpm == null) { send(sender, " <red>world-pregen is not enabled."); footer(sender); return; }
        WorldPregenModule.PregenJob job = wpm.activeJob();
        // The detailed branch needs a job that reports isRunning. Within it, the Status line
        // separates paused jobs from running ones.
        if (job != null && job.isRunning()) {
            String worldName = job.world() != null ? job.world().getName() : "unknown";
            // The generator name is only looked up when the job has a world; otherwise both lines
            // show "unknown".
            String generator = job.world() != null ? wpm.detectGeneratorName(job.world()) : "unknown";
            send(sender, " <dark_gray>| <gray>World      <white>" + worldName);
            send(sender, " <dark_gray>| <gray>Generator  <white>" + generator);
            send(sender, " <dark_gray>| <gray>Shape      <white>" + job.shape().name().toLowerCase());
            send(sender, " <dark_gray>| <gray>Progress   <white>" + String.format("%.1f%%", job.progressPercent()) + " <gray>(" + job.generatedCount() + "/" + job.totalChunks() + " chunks)");
            send(sender, " <dark_gray>| <gray>Elapsed    <white>" + dev.belrirex.performancex.modules.worldpregen.WorldPregenModule.formatDuration(job.elapsedMs()));
            // The remaining-time estimate is formatted with the same formatDuration helper as the
            // elapsed time.
            long eta = job.estimateRemainingMs();
            send(sender, " <dark_gray>| <gray>ETA        <white>" + dev.belrirex.performancex.modules.worldpregen.WorldPregenModule.formatDuration(eta));
            send(sender, " <dark_gray>| <gray>Status     " + (job.isPaused() ? "<yellow>PAUSED" : "<green>RUNNING"));
            send(sender, " <dark_gray>| <gray>Parallel   <white>" + wpm.parallelTasks() + " tasks");
            // The footer and return here keep the "No active job" lines below from also printing.
            footer(sender);
            return;
        }
        send(sender, " <gray>No active job.");
        // Reports whether async chunk loading is available, labelled as Paper when it is and
        // Spigot when it is not.
        send(sender, " <dark_gray>| <gray>Async support  <white>" + (wpm.hasAsyncChunkLoading() ? "<green>yes (Paper)" : "<yellow>no (Spigot)"));
        send(sender, " <dark_gray>| <gray>Parallel tasks <white>" + wpm.parallelTasks());
        footer(sender);
    }

    private void debugCollisions(CommandSender sender) {
        header(sender, "Debug: Collision Limiter");
        CollisionLimiterModule cl = mod("collision-limiter", CollisionLimiterModule.class);
        if (cl == null) { send(sender, " <red>collision-limiter is not enabled."); footer(sender); return; }
        // The collision limiter exposes only its lag-mode flag, so this section prints a single
        // state line.
        send(sender, " <dark_gray>| <gray>Lag mode  "
            + (cl.isLagModeActive() ? "<red>ACTIVE" : "<green>inactive"));
        footer(sender);
    }

    private void debugMerge(CommandSender sender) {
        header(sender, "Debug: Item Merge");
        ItemMergeModule imm = mod("item-merge", ItemMergeModule.class);
        if (imm == null) { send(sender, " <red>item-merge is not enabled."); footer(sender); return; }
        // Shows the same last-sweep merge count that the items section prints.
        send(sender, " <dark_gray>| <gray>Merges last sweep  <white>" + imm.lastMergeCount());
        footer(sender);
    }

    private void debugRam(CommandSender sender) {
        header(sender, "Debug: RAM Optimizer");
        RamOptimizerModule ram = mod("ram-optimizer", RamOptimizerModule.class);
        if (ram == null) { send(sender, " <red>ram-optimizer is not enabled."); footer(sender); return; }
        // The heap percent and the three GC counters are printed exactly as the RAM optimizer
        // returns them.
        send(sender, " <dark_gray>| <gray>Heap usage        <white>" + ram.heapPercent() + "%");
        send(sender, " <dark_gray>| <gray>GC (threshold)    <white>" + ram.thresholdGcCount());
        send(sender, " <dark_gray>| <gray>GC (scheduled)    <white>" + ram.scheduledGcCount());
        send(sender, " <dark_gray>| <gray>GC (total)        <white>" + ram.totalGcCount());
        footer(sender);
    }

    private void debugCpu(CommandSender sender) {
        header(sender, "PX Debug — CPU / System");
        CpuStabilizerModule cpu = mod("cpu-stabilizer", CpuStabilizerModule.class);
        if (cpu == null) { send(sender, " <red>cpu-stabilizer is not enabled."); footer(sender); return; }

        double pct = cpu.cpuPercent();
        // A negative reading from cpuPercent is treated as unavailable and shown as "n/a" instead
        // of a negative percentage.
        String pctStr = pct < 0 ? "<gray>n/a" : String.format("<white>%.1f%%", pct);
        send(sender, " <dark_gray>| <gray>CPU load       " + pctStr);
        send(sender, " <dark_gray>| <gray>CPU triggers   <white>" + cpu.cpuThresholdTriggers());
        send(sender, " <dark_gray>| <gray>Hang events    <white>" + cpu.hangDetections());
        List<String> disabled = cpu.autoDisabledPlugins();
        // Automatically disabled plugins are joined into one comma-separated line, or "none" when
        // the list is empty.
        String disabledStr = disabled.isEmpty() ? "<gray>none" : "<red>" + String.join(", ", disabled);
        send(sender, " <dark_gray>| <gray>Auto-disabled  " + disabledStr);
        send(sender, "");

        // Up to five thread lines are requested. The heading and blank line are printed only when
        // at least one comes back.
        List<String> threads = cpu.topCpuThreads(5);
        if (!threads.isEmpty()) {
            send(sender, " <gray>Top threads by CPU time:");
            for (String line : threads) send(sender, "  <dark_gray>" + line);
            send(sender, "");
        }

        // Counters from the explosion, portal and breeding modules are added to the CPU section,
        // each only when its module is enabled.
        ExplosionOptimizerModule expl = mod("explosion-optimizer", ExplosionOptimizerModule.class);
        if (expl != null) {
            send(sender, " <dark_gray>| <gray>Explosions cancelled    <white>" + expl.explosionsCancelled()
                    + " <dark_gray>| <gray>Radius reductions  <white>" + expl.radiusReductionsApplied());
        }

        PortalLimiterModule portals = mod("portal-limiter", PortalLimiterModule.class);
        if (portals != null) {
            send(sender, " <dark_gray>| <gray>Portals blocked         <white>" + portals.portalsBlocked());
        }

        BreedingThrottlerModule breeding = mod("breeding-throttler", BreedingThrottlerModule.class);
        if (breeding != null) {
            send(sender, " <dark_gray>| <gray>Breed events cancelled  <white>" + breeding.breedingCancelled());
        }

        footer(sender);
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    @SuppressWarnings("unchecked")
    private <T> T mod(String id, Class<T> type) {
        // isInstance(null) is false, so a missing id returns null before isEnabled is ever called
        // on null. The unchecked cast always matches, because the isInstance test has already
        // passed.
        dev.belrirex.performancex.core.module.Module m = plugin.moduleManager().all().get(id);
        if (type.isInstance(m) && m.isEnabled()) return (T) m;
        return null;
    }

    private void header(CommandSender sender, String title) {
        // The title sits between two struck-through runs of spaces with a blue-to-purple gradient,
        // all in MiniMessage tags.
        send(sender, "<dark_gray><strikethrough>        </strikethrough> <gradient:#5B8CFF:#9B6BFF><bold>" + title + "</bold></gradient> <dark_gray><strikethrough>        </strikethrough>");
    }

    private void footer(CommandSender sender) {
        // A longer struck-through run closes each section under the header.
        send(sender, "<dark_gray><strikethrough>                                                  </strikethrough>");
    }

    private void send(CommandSender sender, String minimessage) {
        // Every line goes through sendRaw as a MiniMessage string, so the tags written in the
        // sections decide how the text looks.
        plugin.messageManager().sendRaw(sender, minimessage);
    }

    /**
     * Copies the entries into a new list, so the map itself is left unchanged.
     */
    private static List<Map.Entry<String, Integer>> sortedByValueDesc(Map<String, Integer> map) {
        List<Map.Entry<String, Integer>> list = new java.util.ArrayList<>(map.entrySet());
        java.util.Collections.sort(list, new java.util.Comparator<Map.Entry<String, Integer>>() {
            @Override public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                // Arguments are swapped to sort in descending order. Collections.sort is stable,
                // so equal counts keep their order from the map.
                return Integer.compare(b.getValue(), a.getValue());
            }
        });
        return list;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Only the first argument is completed. An empty prefix matches all sixteen section names.
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new java.util.ArrayList<String>();
            for (String s : ALL_SECTIONS) if (s.startsWith(prefix)) out.add(s);
            return out;
        }
        // Later arguments get no suggestions.
        return java.util.Collections.emptyList();
    }
}
