/*
 * Periodically removes surplus entities such as projectiles, XP orbs, boats, minecarts, frames,
 * displays and armor stands from each world that is not disabled. Each sweep classifies entities
 * into cap groups, drops those protected by skip rules, trims each group to its cap by removing
 * the oldest first, applies an optional total cap, and merges nearby XP orbs. Caps can be counted
 * per chunk or per world, can be overridden per world, and shrink while a background lag check
 * reports low TPS. Removals are queued on the entity's own scheduler instead of happening inline,
 * and clearFiltered offers an on-demand removal with category and radius filters.
 */
package dev.belrirex.performancex.modules.entitylimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.ArmorStandToolsIntegration;
import dev.belrirex.performancex.integrations.BetonQuestIntegration;
import dev.belrirex.performancex.integrations.ChestShopIntegration;
import dev.belrirex.performancex.integrations.EliteMobsIntegration;
import dev.belrirex.performancex.integrations.GSitIntegration;
import dev.belrirex.performancex.integrations.GriefDefenderIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.PlotSquaredIntegration;
import dev.belrirex.performancex.integrations.QuickShopIntegration;
import dev.belrirex.performancex.modules.entitylimiter.commands.EntitiesSubcommand;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Boat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Minecart;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.TNTPrimed;

public final class EntityLimiterModule extends AbstractModule {

    public static final String ID = "entity-limiter";

    /**
     * Repeating sweep task; it is cancelled and recreated whenever the config is reloaded so that
     * a new interval takes effect.
     */
    private TaskHandle sweepTask;
    /**
     * Stays null unless lag_aware.enabled is set, which is why every cancel is null-guarded.
     */
    private TaskHandle lagCheckTask;
    private boolean lagAwareEnabled = false;
    private double lagTpsThreshold = 16.0;
    private double lagCapMultiplier = 0.5;
    /**
     * Written by the async lag check and read by sweeps on the global scheduler, so it is
     * volatile; it is 1.0 when there is no lag and lagCapMultiplier while TPS is below the
     * threshold.
     */
    private volatile double activeCapMultiplier = 1.0;

    /**
     * Stored in ticks: the configured 30 seconds times 20 gives 600.
     */
    private long sweepIntervalTicks = 600L;
    private boolean perChunk = true;
    /**
     * A negative value disables the total cap; when sweeping per chunk it limits each chunk rather
     * than the whole world.
     */
    private int totalEntityCap = -1;
    /**
     * Lower-cased group key mapped to its limit; only groups that appear here are ever trimmed,
     * and a negative limit means unlimited.
     */
    private final Map<String, Integer> caps = new HashMap<>();

    private boolean xpMergeEnabled = true;
    private double xpMergeRadius = 3.0;
    private int xpMergeMaxValue = 10000;
    private boolean xpMergeEverySweep = true;

    private int projectileMinAgeTicks = 100;
    /**
     * Lower-cased projectile config key mapped to its enabled flag; a type with no entry counts as
     * enabled.
     */
    private final Map<String, Boolean> projectileTypes = new HashMap<>();

    private boolean skipNamed = true;
    private boolean skipInsideLandsClaim = false;
    private boolean skipInsideGriefDefenderClaim = true;
    private boolean skipInsidePlotSquaredPlot = true;
    private boolean skipAstProtected = true;

    /** Display and interaction caps read from the config. */
    private int capItemDisplays = 200;
    private int capTextDisplays = 100;
    private int capInteractions = 200;

    /** Per-world overrides: outer = world name, inner = cap key -> limit. */
    private Map<String, Map<String, Integer>> perWorldCaps = new HashMap<>();

    /**
     * Lower-cased world names that sweeps and clearFiltered pass over completely.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    public EntityLimiterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Entity Limiter";
    }

    @Override
    protected void onEnable() throws Exception {
        // The config must be read first, because the task interval and the lag-check switch both
        // come from it.
        readConfig();

        // The initial delay and the period are both the sweep interval, so the first sweep runs
        // one full interval after enabling.
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override public void run() { sweep(); }
        });

        if (lagAwareEnabled) {
            // Runs every 200 ticks, about ten seconds at full speed; it is scheduled off the main
            // thread because it only reads a TPS snapshot.
            lagCheckTask = plugin.scheduler().repeatAsync(200L, 200L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }

        // The root command may not exist, so the subcommand is only registered when it does.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new EntitiesSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        if (sweepTask != null) sweepTask.cancel();
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
        // Re-reading resets activeCapMultiplier to 1.0, so a reload starts without any lag
        // reduction until the next lag check.
        readConfig();
        sweepTask = plugin.scheduler().repeatGlobal(sweepIntervalTicks, sweepIntervalTicks, new Runnable() {
            @Override public void run() { sweep(); }
        });
        if (lagAwareEnabled) {
            lagCheckTask = plugin.scheduler().repeatAsync(200L, 200L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    @Override
    protected void onDisable() throws Exception {
        try {
            // Any error from unregistering is swallowed so that the tasks below are still
            // cancelled.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("entities");
        } catch (Throwable ignored) { }
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // The interval is configured in seconds; the validator substitutes 30 when the value is
        // not positive, and the product with 20 gives ticks.
        long secs = cfg.getLong("sweep.interval_seconds", 30);
        sweepIntervalTicks = v.positiveLong("sweep.interval_seconds", secs, 30) * 20L;
        perChunk = cfg.getBoolean("sweep.per_chunk", true);

        totalEntityCap = cfg.getInt("caps.total", -1);
        caps.clear();
        ConfigurationSection capsCfg = cfg.getConfigurationSection("caps");
        if (capsCfg != null) {
            for (String key : capsCfg.getKeys(false)) {
                // Keys are lower-cased so they match the lower-case group names returned by
                // classify.
                String lk = key.toLowerCase();
                // Skip the special keys — they're read separately
                if ("total".equals(lk) || "per_world".equals(lk)) continue;
                caps.put(lk, capsCfg.getInt(key, -1));
            }
        }

        // Display and interaction caps (read defaults if missing)
        capItemDisplays = cfg.getInt("caps.item_displays", 200);
        capTextDisplays = cfg.getInt("caps.text_displays", 100);
        capInteractions = cfg.getInt("caps.interactions", 200);

        // Per-world caps: structure is
        //   caps:
        //     per_world:
        //       world_nether:
        //         item_displays: 50
        //         boats: 20
        perWorldCaps.clear();
        ConfigurationSection pwSection = cfg.getConfigurationSection("caps.per_world");
        if (pwSection != null) {
            for (String worldName : pwSection.getKeys(false)) {
                ConfigurationSection wCaps = pwSection.getConfigurationSection(worldName);
                if (wCaps != null) {
                    Map<String, Integer> m = new HashMap<>();
                    for (String k : wCaps.getKeys(false)) {
                        // Inner keys are kept exactly as written, so an override only matches a
                        // group when it is spelled in lower case; a value that is not an integer
                        // is read as 0.
                        m.put(k, wCaps.getInt(k));
                    }
                    // Lookups use lower-cased world names
                    perWorldCaps.put(worldName.toLowerCase(), m);
                }
            }
        }

        ConfigurationSection xpCfg = cfg.getConfigurationSection("xp_merge");
        if (xpCfg != null) {
            xpMergeEnabled = xpCfg.getBoolean("enabled", true);
            // When the xp_merge section is absent, these fields keep whatever values they already
            // hold.
            xpMergeRadius = v.positiveDouble("xp_merge.radius", xpCfg.getDouble("radius", 3.0), 3.0);
            xpMergeMaxValue = v.positiveInt("xp_merge.max_value", xpCfg.getInt("max_value", 10000), 10000);
            xpMergeEverySweep = xpCfg.getBoolean("merge_every_sweep", true);
        }
        // Seconds are converted to ticks, so the default of 5 becomes 100; zero or less turns the
        // age check off.
        projectileMinAgeTicks = cfg.getInt("projectile_settings.min_age_seconds", 5) * 20;

        projectileTypes.clear();
        ConfigurationSection ptypes = cfg.getConfigurationSection("projectile_settings.types");
        if (ptypes != null) {
            for (String key : ptypes.getKeys(false)) {
                projectileTypes.put(key.toLowerCase(), ptypes.getBoolean(key, true));
            }
        }

        ConfigurationSection skipCfg = cfg.getConfigurationSection("skip");
        if (skipCfg != null) {
            skipNamed = skipCfg.getBoolean("named", true);
            skipInsideLandsClaim = skipCfg.getBoolean("inside_lands_claim", false);
            skipInsideGriefDefenderClaim = skipCfg.getBoolean("inside_griefdefender_claim", true);
            skipInsidePlotSquaredPlot = skipCfg.getBoolean("inside_plotsquared_plot", true);
            skipAstProtected = skipCfg.getBoolean("armor_stand_tools_protected", true);
        }

        // The lag-aware fields are always read, so turning the feature off in the config takes
        // effect on reload.
        lagAwareEnabled = cfg.getBoolean("lag_aware.enabled", false);
        lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 16.0), 16.0);
        lagCapMultiplier = v.fraction("lag_aware.cap_multiplier",
                cfg.getDouble("lag_aware.cap_multiplier", 0.5));
        activeCapMultiplier = 1.0;

        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            // Names are lower-cased so the membership checks against world.getName().toLowerCase()
            // ignore case.
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }

    /**
     * Counters returned by clearFiltered: scanned is every classified entity seen, and removed is
     * the number of removals queued.
     */
    public static final class ClearResult {
        public int scanned;
        public int removed;
    }

    /** Force a full sweep on every world. */
    public void triggerSweep() { sweep(); }

    /**
     * Removes entities matching the given filters from the given world (or all worlds),
     * within a horizontal radius from the supplied centre. Skip rules are honoured,
     * per-world caps are not.
     *
     * @param worldFilter optional world; null = all worlds
     * @param centre optional centre; null = no radius clause
     * @param radius horizontal radius from centre (ignored if centre is null or radius is not positive)
     * @param categoryFilter set of category names like "xp_orbs", "boats"; null or empty = all
     */
    public ClearResult clearFiltered(World worldFilter, Location centre, int radius,
                                       Set<String> categoryFilter) {
        // Per-world caps, the lag multiplier and the total cap play no part here; every entity
        // that passes the filters is removed.
        final ClearResult out = new ClearResult();

        // A new list copies Bukkit's world list before it is iterated.
        List<World> worlds = worldFilter != null
                ? java.util.Collections.singletonList(worldFilter)
                : new ArrayList<World>(Bukkit.getWorlds());

        for (World w : worlds) {
            if (disabledWorlds.contains(w.getName().toLowerCase())) continue;
            List<Entity> entities;
            // If a world's entity list cannot be read, that world is skipped and the others are
            // still processed.
            try { entities = w.getEntities(); } catch (Throwable t) { continue; }

            for (final Entity e : entities) {
                String group = classify(e);
                if (group == null) continue;
                // Counting happens before the filters, so scanned includes entities that are later
                // filtered out or skipped; classify already excludes disabled and too-young
                // projectiles.
                out.scanned++;

                // category filter
                if (categoryFilter != null && !categoryFilter.isEmpty() && !categoryFilter.contains(group)) continue;

                // don't-touch rules (named, integrations) still respected
                if (shouldSkip(e)) continue;

                // radius filter
                if (centre != null && radius > 0 && !inRange(centre, e.getLocation(), radius)) continue;

                // The count is raised when removal is queued, and the queued task checks isValid
                // first, so an entity already gone by then is counted without being removed again.
                out.removed++;
                Entity target = e;
                plugin.scheduler().runAtEntity(target, new Runnable() {
                    @Override public void run() {
                        try { if (target.isValid()) target.remove(); } catch (Throwable ignored) { }
                    }
                });
            }
        }
        return out;
    }

    /**
     * Distance is measured horizontally only and Y is ignored; with radius 5, an entity at dx 3
     * and dz 4 gives 25, which is not more than 25, so the boundary counts as inside.
     */
    private static boolean inRange(Location centre, Location at, int radius) {
        if (centre == null || at == null) return false;
        if (centre.getWorld() == null || at.getWorld() == null) return false;
        if (!centre.getWorld().equals(at.getWorld())) return false;
        double dx = at.getX() - centre.getX();
        double dz = at.getZ() - centre.getZ();
        // Comparing squared values avoids a square root, and the cast to double keeps radius times
        // radius from overflowing int.
        return dx * dx + dz * dz <= (double) radius * radius;
    }

    private void sweep() {
        for (World world : Bukkit.getWorlds()) {
            // Each world uses exactly one strategy, so caps count either per chunk or across the
            // whole world, never both.
            if (disabledWorlds.contains(world.getName().toLowerCase())) continue;
            if (perChunk) {
                sweepWorldByChunk(world);
            } else {
                sweepWorld(world);
            }
        }
    }

    /**
     * Buckets entities by chunk coordinates and then runs the same cap, total-cap and XP-merge
     * pipeline on each bucket separately.
     */
    private void sweepWorldByChunk(World world) {
        List<Entity> all;
        try { all = world.getEntities(); }
        catch (Throwable t) { return; }

        Map<Long, List<Entity>> byChunk = new HashMap<Long, List<Entity>>();
        for (Entity e : all) {
            // An arithmetic shift by 4 floors the block coordinate to its chunk, so block 17 gives
            // chunk 1 and block -1 gives chunk -1.
            int cx = e.getLocation().getBlockX() >> 4;
            int cz = e.getLocation().getBlockZ() >> 4;
            // cx fills the upper 32 bits and cz the lower 32; masking cz stops a negative value
            // from sign-extending over cx, so cx -1 and cz 2 give 0xFFFFFFFF00000002.
            long key = (((long) cx) << 32) | ((long) cz & 0xFFFFFFFFL);
            List<Entity> list = byChunk.get(key);
            if (list == null) { list = new ArrayList<Entity>(); byChunk.put(key, list); }
            list.add(e);
        }

        String worldName = world.getName().toLowerCase();
        // The multiplier is read once, so every chunk in this sweep uses the same value even if
        // the lag check changes it partway through.
        double mult = activeCapMultiplier;
        for (List<Entity> chunkEntities : byChunk.values()) {
            Map<String, List<Entity>> grouped = groupEntities(chunkEntities.toArray(new Entity[0]));
            enforceAndRemove(grouped, worldName, mult);
            // The total cap runs after the per-group trim, whose removed entities have already
            // been cut from the group lists, so nothing is queued twice.
            enforceTotalCap(grouped);
            if (xpMergeEnabled && xpMergeEverySweep) {
                mergeXpOrbs(grouped.get("xp_orbs"));
            }
        }
    }

    private void sweepWorld(World world) {
        List<Entity> all;
        try {
            all = world.getEntities();
        } catch (Throwable t) {
            return;
        }

        Map<String, List<Entity>> grouped = groupEntities(all.toArray(new Entity[0]));
        enforceAndRemove(grouped, world.getName().toLowerCase(), activeCapMultiplier);
        enforceTotalCap(grouped);

        if (xpMergeEnabled && xpMergeEverySweep) {
            mergeXpOrbs(grouped.get("xp_orbs"));
        }
    }

    /**
     * Builds the group-name-to-entities map used by the enforcement steps; unclassified and
     * protected entities never enter it, so they are never counted against any cap.
     */
    private Map<String, List<Entity>> groupEntities(Entity[] entities) {
        Map<String, List<Entity>> groups = new HashMap<String, List<Entity>>();
        for (Entity e : entities) {
            String group = classify(e);
            if (group == null) continue;
            if (shouldSkip(e)) continue;
            List<Entity> list = groups.get(group);
            if (list == null) { list = new ArrayList<Entity>(); groups.put(group, list); }
            list.add(e);
        }
        return groups;
    }

    /**
     * Trims each capped group down to its effective cap, removing the oldest entities first, and
     * shrinks the group lists in place for the later passes.
     */
    private void enforceAndRemove(Map<String, List<Entity>> grouped, String worldName, double capMult) {
        for (Map.Entry<String, List<Entity>> entry : grouped.entrySet()) {
            String group = entry.getKey();
            Integer capDefault = caps.get(group);
            // A group with no default cap is left alone, even if a per-world override names it.
            if (capDefault == null) continue;
            int rawCap = getWorldCap(worldName, group, capDefault.intValue());
            // A negative cap, whether default or per world, means no limit for that group.
            if (rawCap < 0) continue;
            // Under lag the cap is scaled and rounded down but never falls below 1: with cap 30
            // and 0.5 the result is 15, and with cap 1 and 0.5 it is 0, raised to 1.
            int cap = capMult < 1.0 ? Math.max(1, (int)(rawCap * capMult)) : rawCap;
            List<Entity> list = entry.getValue();
            if (list.size() <= cap) continue;

            // Sorting ascending by ticks lived and then reversing puts the oldest entities at the
            // front, and those are the ones removed.
            Collections.sort(list, new Comparator<Entity>() {
                @Override
                public int compare(Entity a, Entity b) {
                    return Integer.compare(a.getTicksLived(), b.getTicksLived());
                }
            });
            Collections.reverse(list);

            // With 40 boats and a cap of 15, the first 25 entries, the oldest, are queued for
            // removal.
            int toRemove = list.size() - cap;
            for (int i = 0; i < toRemove && i < list.size(); i++) {
                final Entity e = list.get(i);
                // Removal runs on the entity's own scheduler; the isValid check covers an entity
                // that disappears before the task runs.
                plugin.scheduler().runAtEntity(e, new Runnable() {
                    @Override public void run() {
                        try { if (e.isValid()) e.remove(); } catch (Throwable ignored) { }
                    }
                });
            }
            // Entities scheduled for removal are dropped from the group so later passes only see
            // the survivors.
            list.subList(0, Math.min(toRemove, list.size())).clear();
        }
    }

    /**
     * Applies the total cap to all remaining grouped entities together, removing the oldest first;
     * the lag multiplier does not apply to it.
     */
    private void enforceTotalCap(Map<String, List<Entity>> grouped) {
        if (totalEntityCap < 0) return;
        List<Entity> all = new ArrayList<Entity>();
        for (List<Entity> list : grouped.values()) {
            // Only entities still valid are counted, so ones already gone from the world do not
            // use up the cap.
            for (Entity e : list) if (e.isValid()) all.add(e);
        }
        if (all.size() <= totalEntityCap) return;

        // The comparator puts larger ticks-lived values first, so the oldest entities head the
        // list.
        Collections.sort(all, new Comparator<Entity>() {
            @Override
            public int compare(Entity a, Entity b) {
                return Integer.compare(b.getTicksLived(), a.getTicksLived());
            }
        });

        // With a cap of 50 and 60 candidates, the 10 oldest are queued.
        int toRemove = all.size() - totalEntityCap;
        for (int i = 0; i < toRemove && i < all.size(); i++) {
            final Entity e = all.get(i);
            plugin.scheduler().runAtEntity(e, new Runnable() {
                @Override public void run() {
                    try { if (e.isValid()) e.remove(); } catch (Throwable ignored) { }
                }
            });
        }
    }

    /**
     * Folds orbs within the merge radius into the first orb found, without going past the per-orb
     * maximum, and removes the absorbed orbs.
     */
    private void mergeXpOrbs(List<Entity> orbs) {
        if (orbs == null || orbs.size() < 2) return;
        double r2 = xpMergeRadius * xpMergeRadius;
        // Indices of orbs already absorbed; they are neither absorbed again nor used as a merge
        // base later.
        Set<Integer> consumed = new HashSet<Integer>();

        for (int i = 0; i < orbs.size(); i++) {
            // The merge is greedy in list order: orb i takes every later unconsumed orb that fits,
            // and an orb absorbed here never becomes a base itself.
            if (consumed.contains(i)) continue;
            Entity a = orbs.get(i);
            if (!(a instanceof ExperienceOrb) || !a.isValid()) continue;
            final Entity orbA = a;
            ExperienceOrb orbForA = (ExperienceOrb) a;
            int totalXp = orbForA.getExperience();

            for (int j = i + 1; j < orbs.size(); j++) {
                if (consumed.contains(j)) continue;
                Entity b = orbs.get(j);
                if (!(b instanceof ExperienceOrb) || !b.isValid()) continue;

                try {
                    // Squared distance is compared against the squared radius; radius 3 gives 9,
                    // so orbs 2 blocks apart merge.
                    if (a.getLocation().distanceSquared(b.getLocation()) > r2) continue;
                } catch (Throwable t) {
                    continue;
                }

                ExperienceOrb orbForB = (ExperienceOrb) b;
                int newTotal = totalXp + orbForB.getExperience();
                // An orb that would push the total past the maximum is skipped, but later smaller
                // orbs can still fit: with a maximum of 10000, a base of 9000 skips an orb of 2000
                // yet takes one of 500.
                if (xpMergeMaxValue > 0 && newTotal > xpMergeMaxValue) continue;

                totalXp = newTotal;
                consumed.add(j);
                final Entity toRemove = b;
                plugin.scheduler().runAtEntity(toRemove, new Runnable() {
                    @Override public void run() {
                        try { if (toRemove.isValid()) toRemove.remove(); } catch (Throwable ignored) { }
                    }
                });
            }

            // The new value is written only when at least one orb was absorbed, and the write is
            // queued on the base orb's own scheduler like the removals.
            if (totalXp != orbForA.getExperience()) {
                final int finalXp = totalXp;
                plugin.scheduler().runAtEntity(orbA, new Runnable() {
                    @Override public void run() {
                        try { orbForA.setExperience(finalXp); } catch (Throwable ignored) { }
                    }
                });
            }
        }
    }

    /**
     * Classifies an entity into a cap-key, or {@code null} if it's not something we
     * limit. Display entities and interactions are looked up by name.
     */
    private String classify(Entity e) {
        // Projectiles are checked first, and a disabled or too-young projectile returns null at
        // once instead of falling through to the other categories.
        if (e instanceof Projectile) {
            if (!isProjectileTypeEnabled(e)) return null;
            // Projectiles younger than the minimum age are left alone, so one still in flight is
            // not counted or removed.
            if (projectileMinAgeTicks > 0 && e.getTicksLived() < projectileMinAgeTicks) return null;
            return "projectiles";
        }
        if (e instanceof ExperienceOrb) return "xp_orbs";
        if (e instanceof Boat) return "boats";
        if (e instanceof Minecart) return "minecarts";
        if (e instanceof FallingBlock) return "falling_blocks";
        if (e instanceof TNTPrimed) return "tnt";
        if (e instanceof ArmorStand) return "armor_stands";

        // Item frames — includes GLOW_ITEM_FRAME via class name check
        String typeName = e.getType().name();
        String className = e.getClass().getSimpleName();
        // The class-name and type-name checks catch frame variants whose runtime class does not
        // implement ItemFrame.
        if (e instanceof ItemFrame
                || className.contains("ItemFrame")
                || className.contains("GlowItemFrame")
                || typeName.endsWith("ITEM_FRAME")) return "item_frames";

        // Paintings
        if (e instanceof Painting || typeName.equals("PAINTING")) return "paintings";

        // Boats, including the *_BOAT entity types
        if (typeName.endsWith("_BOAT") || typeName.equals("BOAT")) return "boats";

        // Display entities and interactions. These might not exist on older
        // servers — valueOf() throws, which is harmless.
        try {
            // Block displays share the item_displays cap with item displays; a missing constant
            // throws on its valueOf, which ends the lookup, so any later constants are not tested.
            if (e.getType() == EntityType.valueOf("ITEM_DISPLAY")) return "item_displays";
            if (e.getType() == EntityType.valueOf("TEXT_DISPLAY")) return "text_displays";
            if (e.getType() == EntityType.valueOf("BLOCK_DISPLAY")) return "item_displays";
            if (e.getType() == EntityType.valueOf("INTERACTION")) return "interactions";
        } catch (IllegalArgumentException ignored) {
            // unsupported on this version — skip
        }

        return null;
    }

    /**
     * Returns the effective cap for a given world + group, falling back to the default
     * if no per-world override exists.
     */
    private int getWorldCap(String worldName, String capKey, int defaultCap) {
        // World names are lower-cased by every caller, matching how readConfig stores the outer
        // keys.
        Map<String, Integer> wCaps = perWorldCaps.get(worldName);
        if (wCaps != null && wCaps.containsKey(capKey)) {
            return wCaps.get(capKey).intValue();
        }
        return defaultCap;
    }

    private boolean isProjectileTypeEnabled(Entity e) {
        String typeName = e.getType().name().toLowerCase();
        String configKey = typeName;

        // Most branches map a name to itself; the only real rewrites are small_fireball to
        // fireball and any name containing firework to firework, while other types use their own
        // lower-cased name.
        if (typeName.equals("spectral_arrow")) configKey = "spectral_arrow";
        else if (typeName.equals("arrow")) configKey = "arrow";
        else if (typeName.equals("trident")) configKey = "trident";
        else if (typeName.equals("snowball")) configKey = "snowball";
        else if (typeName.equals("egg")) configKey = "egg";
        else if (typeName.equals("ender_pearl")) configKey = "ender_pearl";
        else if (typeName.equals("fireball") || typeName.equals("small_fireball")) configKey = "fireball";
        else if (typeName.equals("wither_skull")) configKey = "wither_skull";
        else if (typeName.contains("firework")) configKey = "firework";

        // A type the config does not mention is treated as enabled, so it counts as a projectile.
        Boolean enabled = projectileTypes.get(configKey);
        return enabled == null || enabled.booleanValue();
    }

    /*
     * Called asynchronously every 10 seconds. Queries the monitor module's
     * rolling 1-minute TPS and adjusts activeCapMultiplier accordingly.
     * If monitor is not loaded/enabled, multiplier stays 1.0 (no effect).
     */
    private void checkLag() {
        // Without an enabled monitor module the multiplier is reset to 1.0, so lag never stays in
        // effect after the monitor goes away.
        PerformanceMonitorModule monitor = monitor();
        if (monitor == null) { activeCapMultiplier = 1.0; return; }
        double tps = monitor.snapshot().tps1m;
        // With a threshold of 16 and a one-minute TPS of 14, caps are scaled by lagCapMultiplier
        // until TPS recovers to 16 or more.
        activeCapMultiplier = (tps < lagTpsThreshold) ? lagCapMultiplier : 1.0;
    }

    /**
     * Looks the monitor up by its id in the module manager and returns it only while it is
     * enabled, otherwise null.
     */
    private PerformanceMonitorModule monitor() {
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule)o).isEnabled())
            ? (PerformanceMonitorModule)o : null;
    }

    /**
     * Returns true at the first protection that matches, and any entity it protects is never
     * counted or removed by the sweeps or clearFiltered.
     */
    private boolean shouldSkip(Entity e) {
        // An empty custom name does not count as named.
        if (skipNamed && e.getCustomName() != null && !e.getCustomName().isEmpty()) return true;

        if (skipAstProtected && e instanceof ArmorStand) {
            ArmorStandToolsIntegration ast = plugin.integrationManager() != null
                    ? plugin.integrationManager().as("armorstandtools", ArmorStandToolsIntegration.class) : null;
            if (ast != null && ast.isProtected(e)) return true;
        }

        if (skipInsideLandsClaim) {
            LandsIntegration lands = plugin.integrationManager() != null
                    ? plugin.integrationManager().as("lands", LandsIntegration.class) : null;
            if (lands != null && lands.isInsideClaim(e.getLocation())) return true;
        }

        if (skipInsideGriefDefenderClaim && plugin.integrationManager() != null) {
            GriefDefenderIntegration gd = plugin.integrationManager().as("griefdefender", GriefDefenderIntegration.class);
            // GriefDefender and PlotSquared protection also requires the integration's own
            // entity_limiter switch, in addition to the local skip flag.
            if (gd != null && gd.isModuleEnabled("entity_limiter") && gd.isInsideClaim(e.getLocation())) return true;
        }

        if (skipInsidePlotSquaredPlot && plugin.integrationManager() != null) {
            PlotSquaredIntegration ps = plugin.integrationManager().as("plotsquared", PlotSquaredIntegration.class);
            if (ps != null && ps.isModuleEnabled("entity_limiter") && ps.isOnPlot(e.getLocation())) return true;
        }

        // EliteMobs guard — skip elite mobs
        if (plugin.integrationManager() != null) {
            EliteMobsIntegration em = plugin.integrationManager().as("elitemobs", EliteMobsIntegration.class);
            if (em != null && em.isModuleEnabled("entity_limiter") && em.skipInEntityLimiter() && em.isEliteMob(e)) return true;

            // GSit guard — skip seat entities
            GSitIntegration gsit = plugin.integrationManager().as("gsit", GSitIntegration.class);
            if (gsit != null && gsit.isModuleEnabled("entity_limiter") && gsit.skipInEntityLimiter() && gsit.isSeatEntity(e)) return true;

            // BetonQuest guard — protect quest entities from removal
            BetonQuestIntegration bq = plugin.integrationManager().as("betonquest", BetonQuestIntegration.class);
            if (bq != null && bq.isModuleEnabled("entity_limiter") && bq.skipInEntityLimiter() && bq.isBetonQuestEntity(e)) return true;

            // QuickShop guard — protect shop display items
            QuickShopIntegration qs = plugin.integrationManager().as("quickshop", QuickShopIntegration.class);
            if (qs != null && qs.isModuleEnabled("entity_limiter") && qs.skipInEntityLimiter() && qs.isShopEntity(e)) return true;

            // ChestShop guard — protect shop items
            ChestShopIntegration cs = plugin.integrationManager().as("chestshop", ChestShopIntegration.class);
            if (cs != null && cs.isModuleEnabled("entity_limiter") && cs.skipInEntityLimiter() && cs.isChestShopEntity(e)) return true;
        }

        return false;
    }
}
