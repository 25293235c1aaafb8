/*
 * Removes surplus living non-player entities on a schedule and on demand, using a skip-rule set
 * plus per-family and per-entity-type caps read from the module's config. readConfig fills the
 * fields that run, previewClear and clearFiltered read; onEnable and reload both call it and then
 * start a repeating global task that calls run with no world or area filter. A sweep groups
 * eligible entities by MobFamily, per loaded chunk or per world, and cullBuckets orders each
 * over-cap group by the kill priority and schedules removal of the tail on each entity's own
 * scheduler. The area filter is a vertical cylinder whose radius is carried in the Y of the centre
 * Location built by cylinderCentre.
 */
package dev.belrirex.performancex.modules.mobclear;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.mobclear.commands.MobClearSubcommand;
import dev.belrirex.performancex.modules.mobdespawn.MobDespawnModule;
import dev.belrirex.performancex.modules.mobdespawn.MobSkipRules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public final class MobClearModule extends AbstractModule {
    public static final String ID = "mob-clear";

    /**
     * Handles of the repeating sweep task; cancelled and emptied on disable and on reload so that
     * only one sweep schedule stays active.
     */
    private final List<TaskHandle> scheduled = new ArrayList<>();
    /**
     * Wall-clock time, in milliseconds, at which the last scheduled sweep finished; triggerSweep
     * and the filtered clears do not update it.
     */
    private final AtomicLong lastRunMs = new AtomicLong(0);

    private long sweepIntervalSeconds = 300L;
    /**
     * A family with no entry here has no cap, and cullBuckets leaves it untouched; a stored 0
     * removes every entity of that family.
     */
    private final EnumMap<MobFamily, Integer> caps = new EnumMap<>(MobFamily.class);
    private boolean perChunk = true;
    /**
     * World names are stored in lower case so the checks in run, previewClear and clearFiltered
     * ignore case.
     */
    private final Set<String> excludedWorlds = new HashSet<>();
    /**
     * Fallback skip rules, used only when the mob-despawn module is missing, disabled or has no
     * rules of its own (see effectiveSkipRules).
     */
    private MobSkipRules ownSkipRules;

    private int defaultHereRadius = 64;
    private final List<String> radiusSuggestions = new ArrayList<>(Arrays.asList("32", "64", "128", "256"));
    private String killPriority = "furthest_from_player";
    /**
     * Keys are lower-case entity type names, matched against e.getType().name().toLowerCase() in
     * cullBuckets and applied before the family caps.
     */
    private final Map<String, Integer> perTypeCaps = new HashMap<>();
    /**
     * Patterns are compiled case-insensitive; matchesNamePattern uses find, so a pattern matching
     * any substring of the name counts.
     */
    private final List<Pattern> namePatterns = new ArrayList<>();
    private boolean skipInsideGriefDefenderClaim = true;
    private boolean skipInsidePlotSquaredPlot = true;
    private boolean skipInsideFactionsTerritory = false;
    private boolean skipEliteMobs = true;
    private boolean skipGSitSeatEntities = true;
    private boolean skipBetonQuestEntities = true;
    private boolean skipQuickShopEntities = true;
    private boolean skipModelEngine = true;
    private boolean skipEcoMobs = true;

    public MobClearModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String displayName() {
        return "Mob Clear";
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before the skip rules and the schedule are set up, because scheduleSweep
        // needs the interval it loads.
        readConfig();
        ownSkipRules = new MobSkipRules(plugin);
        ConfigurationSection skipCfg = plugin.configManager().getModuleConfig(ID).getConfigurationSection("skip");
        if (skipCfg != null) ownSkipRules.readFrom(skipCfg);
        registerSubcommand(new MobClearSubcommand(this));
        scheduleSweep();
    }

    @Override
    protected void onDisable() throws Exception {
        for (TaskHandle h : scheduled) {
            // Each cancel is guarded on its own, so one failing handle does not stop the rest from
            // being cancelled.
            try { h.cancel(); } catch (Throwable ignored) {}
        }
        scheduled.clear();
        try {
            // Removes the command registered under the name "clearmobs"; failures here are
            // swallowed so disable always completes.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("clearmobs");
        } catch (Throwable ignored) {}
    }

    @Override
    public void reload() {
        readConfig();
        // Null only if reload runs before onEnable has built the rules, in which case only the
        // plain config fields are refreshed.
        if (ownSkipRules != null) {
            ConfigurationSection skipCfg = plugin.configManager().getModuleConfig(ID)
                    .getConfigurationSection("skip");
            if (skipCfg != null) ownSkipRules.readFrom(skipCfg);
        }
        // The old task is cancelled and a new one scheduled, so a changed sweep_interval_seconds
        // takes effect without a restart.
        for (TaskHandle h : scheduled) {
            try { h.cancel(); } catch (Throwable ignored) {}
        }
        scheduled.clear();
        scheduleSweep();
    }

    private void registerSubcommand(Subcommand sub) {
        if (plugin.rootCommand() != null) plugin.rootCommand().register(sub);
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator cv = new ConfigValidator(plugin.getLogger(), ID);
        // The raw value and the fallback 300 both go through the validator, which logs under this
        // module's ID.
        sweepIntervalSeconds = cv.positiveLong(
                "sweep_interval_seconds", cfg.getLong("sweep_interval_seconds", 300L), 300L);
        perChunk = cfg.getBoolean("per_chunk", true);
        caps.clear();
        ConfigurationSection capCfg = cfg.getConfigurationSection("caps");
        if (capCfg != null) {
            for (MobFamily f : MobFamily.values()) {
                // Keys are the lower-case family names, for example caps.hostile; a missing key
                // reads as -1 and leaves that family uncapped.
                int v = capCfg.getInt(f.name().toLowerCase(), -1);
                if (v >= 0) caps.put(f, v);
            }
        }
        excludedWorlds.clear();
        for (String s : cfg.getStringList("disabled_worlds")) {
            if (s != null) excludedWorlds.add(s.toLowerCase());
        }

        defaultHereRadius = cv.positiveInt("defaults.here_radius",
                cfg.getInt("defaults.here_radius", 64), 64);
        List<String> suggestions = cfg.getStringList("defaults.radius_suggestions");
        radiusSuggestions.clear();
        // Blank entries are dropped, and if nothing usable remains the four defaults from the
        // field initialiser are restored below.
        if (suggestions != null && !suggestions.isEmpty()) {
            for (String s : suggestions) {
                if (s != null && !s.isEmpty()) radiusSuggestions.add(s);
            }
        }
        if (radiusSuggestions.isEmpty()) {
            radiusSuggestions.addAll(Arrays.asList("32", "64", "128", "256"));
        }
        killPriority = cfg.getString("kill_priority", "furthest_from_player");

        // Per-entity-type caps: caps.per_type.<ENTITY_TYPE> = N
        ConfigurationSection perTypeSection = cfg.getConfigurationSection("caps.per_type");
        perTypeCaps.clear();
        if (perTypeSection != null) {
            for (String key : perTypeSection.getKeys(false)) {
                // A per-type key whose value is not an int reads as 0, which removes every entity
                // of that type; negative values are clamped to 0 in cullBuckets.
                perTypeCaps.put(key.toLowerCase(), perTypeSection.getInt(key, 0));
            }
        }

        // Name pattern whitelist
        namePatterns.clear();
        for (String pattern : cfg.getStringList("skip.name_patterns")) {
            try {
                // An entry that fails to compile is dropped silently, so the remaining patterns
                // still apply.
                namePatterns.add(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE));
            } catch (Exception ignored) {
                // Invalid regex, skip
            }
        }

        // Plugin-integration skip flags
        skipInsideGriefDefenderClaim = cfg.getBoolean("skip.inside_griefdefender_claim", true);
        skipInsidePlotSquaredPlot    = cfg.getBoolean("skip.inside_plotsquared_plot",    true);
        skipInsideFactionsTerritory  = cfg.getBoolean("skip.inside_factions_territory",  false);
        skipEliteMobs                = cfg.getBoolean("skip.elitemobs",                  true);
        skipGSitSeatEntities         = cfg.getBoolean("skip.gsit_seat_entities",         true);
        skipBetonQuestEntities       = cfg.getBoolean("skip.betonquest_entities",        true);
        skipQuickShopEntities        = cfg.getBoolean("skip.quickshop_entities",         true);
        skipModelEngine              = cfg.getBoolean("skip.modelengine",                true);
        skipEcoMobs                  = cfg.getBoolean("skip.eco_mobs",                   true);
    }

    private void scheduleSweep() {
        // Seconds are converted at 20 ticks per second, for example 300 s gives 6000 ticks, with a
        // floor of 20 ticks (one second); the same tick count is passed for both timing arguments.
        long ticks = Math.max(20L, sweepIntervalSeconds * 20L);
        scheduled.add(plugin.scheduler().repeatGlobal(ticks, ticks, new Runnable() {
            @Override
            public void run() {
                // Any failure is logged and swallowed so the repeating task is not cancelled by a
                // single bad sweep.
                try { runScheduledSweep(); }
                catch (Throwable t) { plugin.getLogger().warning("Scheduled mob clear failed: " + t); }
            }
        }));
    }

    private void runScheduledSweep() {
        long start = System.currentTimeMillis();
        // No world or area filter, so every non-excluded world is swept under the configured caps.
        ClearSummary summary = run(null, null);
        lastRunMs.set(System.currentTimeMillis());
        plugin.getLogger().info("Mob clear: removed " + summary.removed + " of " + summary.scanned
                + " in " + (System.currentTimeMillis() - start) + "ms.");
        // Counts are sent as strings; removed counts entities scheduled for removal, not confirmed
        // removals.
        plugin.fireWebhook("mob_clear", "removed", String.valueOf(summary.removed),
                "scanned", String.valueOf(summary.scanned));
    }

    public static final class ClearSummary {
        /**
         * Entities that passed the player and area checks, whether or not they were later skipped
         * or removed.
         */
        public int scanned;
        public int removed;
        public int skippedRules;
        /**
         * Set only by run: entities in families with no configured cap.
         */
        public int skippedFamily;
        /**
         * Set only by clearFiltered: entities rejected by the family or type filter.
         */
        public int skippedFilter;
        /**
         * Descriptions of entities protected by MobSkipRules.
         * Format: "<type> (<reason>) at <world> <x>,<y>,<z>"
         * Capped at {@link #MAX_PROTECTED_DESCRIPTIONS} entries.
         */
        public final java.util.List<String> protectedDescriptions = new ArrayList<>();
        /** Cap on the number of collected protected-entity descriptions. */
        static final int MAX_PROTECTED_DESCRIPTIONS = 50;
    }

    public void triggerSweep() {
        run(null, null);
    }

    /** Runs a sweep across loaded chunks (if configured) or full worlds. */
    public ClearSummary run(World worldFilter, Location centre) {
        // Capped sweep: unlike clearFiltered, only the part of each group above its cap is
        // removed.
        ClearSummary out = new ClearSummary();
        MobSkipRules rules = effectiveSkipRules();
        List<World> worlds = worldFilter != null
                ? Collections.singletonList(worldFilter)
                : new ArrayList<>(Bukkit.getWorlds());
        for (World w : worlds) {
            if (excludedWorlds.contains(w.getName().toLowerCase())) continue;
            if (perChunk) {
                // Each loaded chunk is capped on its own: with a hostile cap of 20, two chunks of
                // 15 hostiles each lose nothing, whereas world mode with the same 30 would remove
                // 10.
                for (Chunk c : w.getLoadedChunks()) sweepChunk(c, centre, rules, out);
            } else {
                sweepWorld(w, centre, rules, out);
            }
        }
        return out;
    }

    private void sweepChunk(Chunk c, Location centre, MobSkipRules rules, ClearSummary out) {
        Map<MobFamily, List<LivingEntity>> bucket = new HashMap<>();
        for (Entity e : c.getEntities()) {
            if (!(e instanceof LivingEntity)) continue;
            if (e instanceof Player) continue;
            // A null centre means no area limit.
            if (centre != null && !inCylinder(centre, e.getLocation())) continue;
            out.scanned++;
            // Protected entities are counted but never placed in a bucket, so they neither use up
            // cap slots nor get removed.
            if (rules.shouldSkip(e)) { out.skippedRules++; continue; }
            MobFamily fam = MobFamily.classify(e);
            bucket.computeIfAbsent(fam, f -> new ArrayList<>()).add((LivingEntity) e);
        }
        cullBuckets(bucket, out);
    }

    private void sweepWorld(World w, Location centre, MobSkipRules rules, ClearSummary out) {
        Map<MobFamily, List<LivingEntity>> bucket = new HashMap<>();
        // Same filtering as sweepChunk, but over the world's whole living-entity list, so the caps
        // apply once per world.
        for (LivingEntity e : w.getLivingEntities()) {
            if (e instanceof Player) continue;
            if (centre != null && !inCylinder(centre, e.getLocation())) continue;
            out.scanned++;
            if (rules.shouldSkip(e)) { out.skippedRules++; continue; }
            MobFamily fam = MobFamily.classify(e);
            bucket.computeIfAbsent(fam, f -> new ArrayList<>()).add(e);
        }
        cullBuckets(bucket, out);
    }

    /**
     * Per-type caps are applied first. Then a family with no configured cap is left alone and
     * counted in skippedFamily. Otherwise the
     * first `cap` entries in comparator order survive and the rest are removed. In per-chunk mode
     * this applies per chunk, otherwise per world: a cap of 20 with 25 hostiles removes 5.
     */
    private void cullBuckets(Map<MobFamily, List<LivingEntity>> bucket, ClearSummary out) {
        Comparator<Entity> comparator = killPriorityComparator();
        if (!perTypeCaps.isEmpty()) {
            Map<String, List<LivingEntity>> byType = new HashMap<>();
            for (List<LivingEntity> l : bucket.values()) {
                for (LivingEntity e : l) {
                    // Entities whose type has no per-type cap stay in their family bucket
                    // untouched by this pass.
                    String t = e.getType().name().toLowerCase();
                    if (perTypeCaps.containsKey(t)) byType.computeIfAbsent(t, k -> new ArrayList<>()).add(e);
                }
            }
            Set<LivingEntity> culled = new HashSet<>();
            for (Map.Entry<String, List<LivingEntity>> te : byType.entrySet()) {
                int keep = Math.max(0, perTypeCaps.get(te.getKey()));
                List<LivingEntity> list = te.getValue();
                if (list.size() <= keep) continue;
                // Ordering puts the entities to keep first; everything from index keep on is
                // removed, for example a cap of 3 on 5 entities removes indices 3 and 4.
                try { if ("random".equals(killPriority)) Collections.shuffle(list); else list.sort(comparator); }
                catch (Throwable ignored) {}
                for (int i = keep; i < list.size(); i++) {
                    final LivingEntity victim = list.get(i);
                    culled.add(victim);
                    out.removed++;
                    // Removal is deferred to the entity's own scheduler context; isValid is
                    // re-checked there because the entity may have died or unloaded in the
                    // meantime.
                    plugin.scheduler().runAtEntity(victim, new Runnable() {
                        @Override
                        public void run() {
                            try { if (victim.isValid()) victim.remove(); }
                            catch (Throwable ignored) {}
                        }
                    });
                }
            }
            // Entities already culled by type are taken out of the family buckets so the family
            // cap counts only survivors and none is removed or counted twice.
            for (List<LivingEntity> l : bucket.values()) l.removeAll(culled);
        }
        for (Map.Entry<MobFamily, List<LivingEntity>> entry : bucket.entrySet()) {
            Integer cap = caps.get(entry.getKey());
            // Uncapped families, including entities left after per-type culling, are only counted.
            if (cap == null) { out.skippedFamily += entry.getValue().size(); continue; }
            int keep = Math.max(0, cap);
            List<LivingEntity> list = entry.getValue();
            int total = list.size();
            if (total <= keep) continue;
            try { if ("random".equals(killPriority)) Collections.shuffle(list); else list.sort(comparator); }
            catch (Throwable ignored) {}
            // The summary is updated when removal is scheduled, so removed can exceed what
            // actually disappears if an entity becomes invalid first.
            for (int i = keep; i < total; i++) {
                LivingEntity victim = list.get(i);
                out.removed++;
                plugin.scheduler().runAtEntity(victim, new Runnable() {
                    @Override
                    public void run() {
                        try { if (victim.isValid()) victim.remove(); }
                        catch (Throwable ignored) {}
                    }
                });
            }
        }
    }

    /**
     * Each comparator sorts the entities to keep to the front, since callers remove from index cap
     * onward.
     */
    private Comparator<Entity> killPriorityComparator() {
        switch (killPriority) {
            case "oldest":
                // Ascending age keeps the youngest, so the oldest are at the tail and removed.
                return Comparator.comparingInt(Entity::getTicksLived);
            case "youngest":
                // Descending age keeps the oldest, so the youngest are removed.
                return (a, b) -> Integer.compare(b.getTicksLived(), a.getTicksLived());
            case "weakest":
                return (a, b) -> {
                    if (a instanceof LivingEntity && b instanceof LivingEntity) {
                        // Arguments are swapped, giving descending health: the healthiest are kept
                        // and the weakest removed.
                        return Double.compare(
                                ((LivingEntity) b).getHealth(),
                                ((LivingEntity) a).getHealth());
                    }
                    return 0;
                };
            case "random":
                return (a, b) -> ThreadLocalRandom.current().nextBoolean() ? 1 : -1;
            default: // furthest_from_player
                // Ascending nearest-player distance keeps mobs close to players and removes
                // distant ones; for entities 10, 30 and 50 blocks away (squared 100, 900, 2500)
                // with a cap of 2, the one at 50 is removed.
                return (a, b) -> {
                    double da = nearestPlayerDistance(a);
                    double db = nearestPlayerDistance(b);
                    return Double.compare(da, db);
                };
        }
    }

    private double nearestPlayerDistance(Entity entity) {
        // With no players in the world every entity gets Double.MAX_VALUE, so they compare equal
        // and the list keeps its existing order.
        double min = Double.MAX_VALUE;
        for (Player p : entity.getWorld().getPlayers()) {
            // Squared distance avoids a square root; the ordering is the same as for true
            // distance.
            double d = p.getLocation().distanceSquared(entity.getLocation());
            if (d < min) min = d;
        }
        return min;
    }

    /**
     * Horizontal cylinder test that ignores the entity's height, using the centre's Y as the
     * radius.
     */
    private boolean inCylinder(Location centre, Location at) {
        if (centre == null || at == null
                || centre.getWorld() == null || at.getWorld() == null) return false;
        if (!centre.getWorld().equals(at.getWorld())) return false;
        double dx = at.getX() - centre.getX();
        double dz = at.getZ() - centre.getZ();
        // The radius is read from the centre's Y, as set by cylinderCentre; for centre (100, 64,
        // 100) an entity at x 140, z 140 gives 40² + 40² = 3200, which is at most 64² = 4096, so
        // it is inside.
        double r = centre.getY();
        return dx * dx + dz * dz <= r * r;
    }

    private MobSkipRules effectiveSkipRules() {
        // Prefers the mob-despawn module's rules while that module is enabled, so both modules
        // protect the same entities.
        Object o = plugin.moduleManager().all().get("mob-despawn");
        if (o instanceof MobDespawnModule) {
            MobDespawnModule m = (MobDespawnModule) o;
            if (m.isEnabled() && m.skipRules() != null) return m.skipRules();
        }
        return ownSkipRules;
    }

    public static Location cylinderCentre(Location at, int radius) {
        Location c = at.clone();
        // The radius is stored in Y and clamped to at least 1, so a radius of 0 or below still
        // gives a one-block cylinder.
        c.setY(Math.max(1, radius));
        return c;
    }

    public Map<MobFamily, Integer> previewClear(World worldFilter, Location centre) {
        // Every family starts at 0 in declaration order, so callers always get all five keys even
        // when a count is zero.
        Map<MobFamily, Integer> counts = new LinkedHashMap<>();
        for (MobFamily f : MobFamily.values()) counts.put(f, 0);
        MobSkipRules rules = effectiveSkipRules();
        List<World> worlds = worldFilter != null
                ? Collections.singletonList(worldFilter)
                : new ArrayList<>(Bukkit.getWorlds());
        for (World w : worlds) {
            if (excludedWorlds.contains(w.getName().toLowerCase())) continue;
            // Counts entities that would be eligible for removal, ignoring caps, perChunk and the
            // family or type filters; nothing is removed.
            for (LivingEntity e : w.getLivingEntities()) {
                if (e instanceof Player) continue;
                if (centre != null && !inCylinder(centre, e.getLocation())) continue;
                if (rules.shouldSkip(e)) continue;
                MobFamily fam = MobFamily.classify(e);
                counts.put(fam, counts.get(fam) + 1);
            }
        }
        return counts;
    }

    public ClearSummary clearFiltered(World worldFilter, Location centre,
                                      Set<MobFamily> familyFilter, Set<String> typeFilter) {
        // Same as the five-argument form without collecting descriptions of protected entities.
        return clearFiltered(worldFilter, centre, familyFilter, typeFilter, false);
    }

    /**
     * When {@code collectProtectedInfo} is true, protected entities are described
     * in the returned {@link ClearSummary#protectedDescriptions} list (capped at 50).
     */
    public ClearSummary clearFiltered(World worldFilter, Location centre,
                                      Set<MobFamily> familyFilter, Set<String> typeFilter,
                                      boolean collectProtectedInfo) {
        ClearSummary out = new ClearSummary();
        MobSkipRules rules = effectiveSkipRules();
        List<World> worlds = worldFilter != null
                ? Collections.singletonList(worldFilter)
                : new ArrayList<>(Bukkit.getWorlds());
        for (World w : worlds) {
            if (excludedWorlds.contains(w.getName().toLowerCase())) continue;
            for (LivingEntity e : w.getLivingEntities()) {
                if (e instanceof Player) continue;
                if (centre != null && !inCylinder(centre, e.getLocation())) continue;
                out.scanned++;
                if (rules.shouldSkip(e)) {
                    out.skippedRules++;
                    // The size check runs before adding, so the list never grows past 50; entities
                    // whose describeSkip returns null are counted but not described.
                    if (collectProtectedInfo && out.protectedDescriptions.size() < ClearSummary.MAX_PROTECTED_DESCRIPTIONS) {
                        String reason = rules.describeSkip(e);
                        if (reason != null) {
                            // For example a ZOMBIE_VILLAGER becomes "zombie villager" in the
                            // description.
                            String typeName = e.getType().name().toLowerCase().replace('_', ' ');
                            Location loc = e.getLocation();
                            String worldName = loc.getWorld() != null ? loc.getWorld().getName() : "?";
                            out.protectedDescriptions.add(typeName
                                    + " (" + reason + ") at " + worldName
                                    + " " + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ());
                        }
                    }
                    continue;
                }
                // A null or empty filter means no filter; when both filters are given an entity
                // must pass both to be removed.
                if (familyFilter != null && !familyFilter.isEmpty()) {
                    MobFamily fam = MobFamily.classify(e);
                    if (!familyFilter.contains(fam)) { out.skippedFilter++; continue; }
                }
                if (typeFilter != null && !typeFilter.isEmpty()) {
                    String typeName = e.getType().name().toLowerCase();
                    if (!typeFilter.contains(typeName)) { out.skippedFilter++; continue; }
                }
                // No caps apply here: every entity that passes the rules and filters is scheduled
                // for removal.
                out.removed++;
                final LivingEntity victim = e;
                plugin.scheduler().runAtEntity(victim, new Runnable() {
                    @Override
                    public void run() {
                        try { if (victim.isValid()) victim.remove(); }
                        catch (Throwable ignored) {}
                    }
                });
            }
        }
        return out;
    }

    public List<String> worldNamesForCompletion(String prefix) {
        List<String> out = new ArrayList<>();
        for (World w : Bukkit.getWorlds()) {
            // A null prefix returns every world; matching ignores case, but the names are returned
            // as they are.
            if (prefix != null && !w.getName().toLowerCase().startsWith(prefix.toLowerCase())) continue;
            out.add(w.getName());
        }
        return out;
    }

    /** Configured default radius for area clears around a location. */
    public int defaultHereRadius() {
        return defaultHereRadius;
    }

    /** Configured radius presets (a copy). */
    public List<String> radiusSuggestions() {
        // Returns a new list each call, so callers cannot change the stored presets.
        return new ArrayList<>(radiusSuggestions);
    }

    /** The configured kill priority key (e.g. "furthest_from_player"). */
    public String killPriority() {
        return killPriority;
    }

    /** Whether to skip entities inside GriefDefender claims. */
    public boolean skipInsideGriefDefenderClaim() { return skipInsideGriefDefenderClaim; }

    /** Whether to skip entities inside PlotSquared plots. */
    public boolean skipInsidePlotSquaredPlot() { return skipInsidePlotSquaredPlot; }

    /** Whether to skip entities inside any Factions territory. */
    public boolean skipInsideFactionsTerritory() { return skipInsideFactionsTerritory; }

    public boolean skipEliteMobs() { return skipEliteMobs; }
    public boolean skipGSitSeatEntities() { return skipGSitSeatEntities; }
    public boolean skipBetonQuestEntities() { return skipBetonQuestEntities; }
    public boolean skipQuickShopEntities() { return skipQuickShopEntities; }
    public boolean skipModelEngine() { return skipModelEngine; }
    public boolean skipEcoMobs() { return skipEcoMobs; }

    /** Returns true if the entity name matches any configured whitelist regex pattern. */
    public boolean matchesNamePattern(String name) {
        // Null names and an empty pattern list both give false without any matching.
        if (name == null || namePatterns.isEmpty()) return false;
        for (Pattern p : namePatterns) {
            if (p.matcher(name).find()) return true;
        }
        return false;
    }
}
