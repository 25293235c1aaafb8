/*
 * Limits farm output: the listener cancels mob spawns from spawners by a per-location interval and
 * a nearby-mob cap, cancels crop growth and egg drops by random chance, enforces a breeding
 * cooldown per mother, and caps item spawns per chunk per second. readConfig fills the config
 * fields on enable and on reload, the handlers read those fields and keep their state in three
 * concurrent maps, and a repeating async cleanup task prunes stale entries from the maps. An
 * externally toggled lag-throttle flag lowers both the growth chance and the item cap. All four
 * handlers skip disabled worlds, and the spawner, crop and breeding handlers also skip locations
 * inside claims when configured.
 */
package dev.belrirex.performancex.modules.farmlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.GriefDefenderIntegration;
import dev.belrirex.performancex.integrations.GriefPreventionIntegration;
import dev.belrirex.performancex.integrations.LandsIntegration;
import dev.belrirex.performancex.integrations.TownyIntegration;
import dev.belrirex.performancex.integrations.WorldGuardIntegration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Farm limiter: throttles spawners, crop growth, breeding, egg laying and
 * item floods per chunk.
 */
public final class FarmLimiterModule extends AbstractModule implements Listener {

    /**
     * Used as the key for this module's config file and as the context name given to the
     * validator.
     */
    public static final String ID = "farm-limiter";

    /**
     * Maps locationKey of a spawn event's location to the millisecond time of the last spawn that
     * was let through there.
     */
    private final ConcurrentHashMap<Long, Long> spawnerLastFire = new ConcurrentHashMap<>();
    /** {@code [count, windowSecond]} keyed by chunk. */
    private final ConcurrentHashMap<Long, int[]> itemFloodCounters = new ConcurrentHashMap<>();
    /**
     * Maps a breeding mother's UUID to the millisecond time of her last allowed breed.
     */
    private final ConcurrentHashMap<UUID, Long> lastBreedTime = new ConcurrentHashMap<>();

    /**
     * Handle of the cleanup task, kept so reload and disable can cancel it before a new one is
     * started or the module stops.
     */
    private TaskHandle cleanupTask;

    // ── config fields ──────────────────────────────────────────────────────────
    private boolean spawnerEnabled = true;
    /**
     * Held in milliseconds; readConfig multiplies the configured seconds by 1000.
     */
    private long spawnerMinIntervalMs = 30000L;
    /**
     * The nearby-mob check in onSpawnerSpawn runs only while this is above zero.
     */
    private int spawnerMaxMobsNear = 12;
    /**
     * In blocks; it is squared once and compared with squared horizontal distances.
     */
    private int spawnerCheckRadius = 8;

    private boolean cropEnabled = false;
    /**
     * Probability that a growth event is allowed; a value of 0.7 lets about 70% of growths
     * through.
     */
    private double cropDefaultChance = 0.7;
    /**
     * Keys are upper-cased so they match Material enum names directly.
     */
    private final Map<String, Double> cropOverrides = new HashMap<>();

    private boolean breedingEnabled = false;
    /**
     * Held in milliseconds, from the configured seconds times 1000.
     */
    private long breedingCooldownMs = 600000L;

    private boolean eggEnabled = false;
    /**
     * Probability that an egg item spawn is allowed.
     */
    private double eggChance = 0.5;

    private boolean itemFloodEnabled = false;
    /**
     * Upper bound on counted item spawns in one chunk within one wall-clock second.
     */
    private int itemFloodMaxPerChunk = 50;
    /**
     * Upper-cased material names that are neither counted nor limited by the item-flood check.
     */
    private final Set<String> itemFloodExcluded = new HashSet<>();

    /**
     * Volatile so a toggle made from another thread is seen by the event handlers without locking.
     */
    private volatile boolean lagThrottleActive = false;
    /**
     * Multiplied into the growth chance while throttled; at the default, 0.7 becomes 0.07.
     */
    private double lagGrowthChanceMultiplier = 0.1;
    /**
     * Multiplied into the per-chunk item cap while throttled; at the default, 50 becomes 25.
     */
    private double lagItemFloodMultiplier = 0.5;

    private boolean skipInsideLandsClaim = false;
    private boolean skipInsideGriefPreventionClaim = false;
    private boolean skipInsideTownyTown = false;
    private boolean skipInsideGriefDefenderClaim = false;
    private boolean skipInsideWorldGuardRegion = false;

    /**
     * Lower-case world names; every handler lower-cases the event world's name before looking it
     * up.
     */
    private final Set<String> disabledWorlds = new HashSet<>();
    /**
     * Counters exposed through the accessors below; each grows by one per cancelled event of its
     * kind.
     */
    private volatile int spawnerBlockedCount;
    private volatile int growthBlockedCount;
    private volatile int itemFloodBlockedCount;
    private volatile int breedingBlockedCount;

    public FarmLimiterModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Farm Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read before the listener is registered, so the first events already see
        // configured values.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Both the initial delay and the period are 2400, passed to the plugin's scheduler.
        cleanupTask = plugin.scheduler().repeatAsync(2400L, 2400L, new Runnable() {
            @Override public void run() { cleanupSpawners(); }
        });
        // The farm subcommand is registered only when the root command exists; onDisable
        // unregisters it under the name farm.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new dev.belrirex.performancex.modules.farmlimiter.commands.FarmSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The old task is cancelled first so that repeated reloads do not leave several cleanup
        // tasks running.
        if (cleanupTask != null) cleanupTask.cancel();
        // A section missing from the reloaded config keeps the field values from the previous
        // load, because readConfig assigns only inside present sections.
        readConfig();
        cleanupTask = plugin.scheduler().repeatAsync(2400L, 2400L, new Runnable() {
            @Override public void run() { cleanupSpawners(); }
        });
    }

    @Override
    protected void onDisable() throws Exception {
        // Unregistering all handlers for this listener stops the limits at once, before the state
        // maps are cleared.
        HandlerList.unregisterAll(this);
        if (cleanupTask != null) { cleanupTask.cancel(); cleanupTask = null; }
        spawnerLastFire.clear();
        itemFloodCounters.clear();
        lastBreedTime.clear();
        // Any error from unregistering the subcommand is swallowed so the rest of the module
        // shutdown still completes.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("farm"); } catch (Throwable ignored) {}
    }

    // ── accessors ──────────────────────────────────────────────────────────────

    public int spawnerBlockedCount()    { return spawnerBlockedCount; }
    public int growthBlockedCount()     { return growthBlockedCount; }
    public int itemFloodBlockedCount()  { return itemFloodBlockedCount; }
    public int breedingBlockedCount()   { return breedingBlockedCount; }

    /**
     * Both toggles only flip the flag; the scaled chance and cap are computed per event from it.
     */
    public void enableLagThrottle()  { lagThrottleActive = true; }
    public void disableLagThrottle() { lagThrottleActive = false; }
    public boolean isLagThrottleActive() { return lagThrottleActive; }

    // ── event handlers ─────────────────────────────────────────────────────────

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOW, ignoreCancelled = true)
    public void onSpawnerSpawn(CreatureSpawnEvent event) {
        if (!spawnerEnabled) return;
        // Only spawns whose reason is SPAWNER are limited; natural and other spawns pass
        // untouched.
        if (event.getSpawnReason() != CreatureSpawnEvent.SpawnReason.SPAWNER) return;

        Location loc = event.getLocation();
        if (disabledWorlds.contains(loc.getWorld().getName().toLowerCase())) return;
        if (isInsideAnySkippedClaim(loc)) return;

        // Two spawns at the same block coordinates in the same world share one key and so one
        // interval.
        long key = locationKey(loc);
        long now = System.currentTimeMillis();

        Long lastFire = spawnerLastFire.get(key);
        // With the default 30000 ms interval, a spawn 10000 ms after the last accepted one is
        // cancelled.
        if (lastFire != null && now - lastFire < spawnerMinIntervalMs) {
            event.setCancelled(true);
            spawnerBlockedCount++;
            return;
        }

        if (spawnerMaxMobsNear > 0) {
            int nearby = 0;
            // Comparing squared values avoids a square root; radius 8 gives a limit of 64.
            int radiusSq = spawnerCheckRadius * spawnerCheckRadius;
            // Every living entity in the world is scanned, players excluded, and the distance
            // counts only X and Z, so mobs at any height within the radius count.
            for (Entity e : loc.getWorld().getLivingEntities()) {
                if (e instanceof LivingEntity && !(e instanceof Player)
                        && distanceSq(loc, e.getLocation()) <= radiusSq) {
                    // The loop exits at the cap: with a cap of 12, the spawn is cancelled as soon
                    // as the twelfth nearby mob is found.
                    if (++nearby >= spawnerMaxMobsNear) {
                        event.setCancelled(true);
                        spawnerBlockedCount++;
                        return;
                    }
                }
            }
        }

        // Only spawns that pass both checks record a time, so cancelled spawns do not push the
        // next allowed spawn further out.
        spawnerLastFire.put(key, now);
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOW, ignoreCancelled = true)
    public void onBlockGrow(BlockGrowEvent event) {
        if (!cropEnabled) return;
        if (disabledWorlds.contains(event.getBlock().getWorld().getName().toLowerCase())) return;
        if (isInsideAnySkippedClaim(event.getBlock().getLocation())) return;

        String materialName = event.getBlock().getType().name();
        // An override chosen by exact material name takes precedence over the default chance.
        Double chance = cropOverrides.get(materialName);
        if (chance == null) chance = cropDefaultChance;

        double effectiveChance = lagThrottleActive
                ? chance * lagGrowthChanceMultiplier
                : chance;

        // Math.random returns a value in [0, 1), so a chance of 1.0 never cancels and a chance of
        // 0.25 cancels roughly three growths in four.
        if (Math.random() > effectiveChance) {
            event.setCancelled(true);
            growthBlockedCount++;
        }
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOW, ignoreCancelled = true)
    public void onBreed(EntityBreedEvent event) {
        if (!breedingEnabled) return;
        // Only the mother's location and UUID are used; the father is not tracked.
        Location loc = event.getMother().getLocation();
        if (loc.getWorld() == null) return;
        if (disabledWorlds.contains(loc.getWorld().getName().toLowerCase())) return;
        if (isInsideAnySkippedClaim(loc)) return;

        UUID motherId = event.getMother().getUniqueId();
        long now = System.currentTimeMillis();
        Long last = lastBreedTime.get(motherId);
        // With the default 600000 ms cooldown, a mother that bred 5 minutes ago is blocked for 5
        // more minutes.
        if (last != null && now - last < breedingCooldownMs) {
            event.setCancelled(true);
            breedingBlockedCount++;
            return;
        }
        // Only an allowed breed resets the mother's cooldown.
        lastBreedTime.put(motherId, now);
    }

    @org.bukkit.event.EventHandler(priority = org.bukkit.event.EventPriority.LOW, ignoreCancelled = true)
    public void onItemSpawn(ItemSpawnEvent event) {
        Location loc = event.getLocation();
        org.bukkit.World w = loc.getWorld();
        if (w == null) return;
        if (disabledWorlds.contains(w.getName().toLowerCase())) return;

        ItemStack stack;
        // If reading the item stack throws, the event is left as is and neither limit is applied.
        try {
            stack = event.getEntity().getItemStack();
        } catch (Throwable t) {
            return;
        }
        if (stack == null) return;

        Material type = stack.getType();

        // item-flood rate limit
        if (itemFloodEnabled && !itemFloodExcluded.contains(type.name())) {
            // Each chunk gets its own counter; see chunkKey for how the key is packed.
            long key = chunkKey(loc);
            long nowSec = System.currentTimeMillis() / 1000L;
            // The window is the current epoch second masked to a non-negative int, so a new second
            // starts a fresh count.
            int window = (int) (nowSec & 0x7FFFFFFFL);

            int[] counter = itemFloodCounters.get(key);
            if (counter == null) {
                counter = new int[]{0, window};
                // putIfAbsent settles a race where two threads create a counter for the same
                // chunk: both then use whichever array landed in the map.
                int[] existing = itemFloodCounters.putIfAbsent(key, counter);
                if (existing != null) counter = existing;
            }
            // Locking the array keeps the reset, increment and compare together, and keeps
            // cleanupSpawners from deciding on a half-updated counter.
            synchronized (counter) {
                if (counter[1] != window) {
                    counter[0] = 0;
                    counter[1] = window;
                }
                // Items are counted even when they are then cancelled.
                counter[0]++;
                // The cast truncates, so a cap of 5 with multiplier 0.1 gives 0 and every counted
                // item in that chunk is cancelled.
                int effectiveFloodMax = lagThrottleActive
                        ? (int) (itemFloodMaxPerChunk * lagItemFloodMultiplier)
                        : itemFloodMaxPerChunk;
                // With a cap of 50, the 51st item in the same chunk and second is cancelled.
                if (counter[0] > effectiveFloodMax) {
                    event.setCancelled(true);
                    itemFloodBlockedCount++;
                    return;
                }
            }
        }

        // egg laying chance
        if (eggEnabled && "EGG".equals(type.name())) {
            // Eggs already cancelled by the flood limit never reach this roll; with chance 0.5
            // about half of the remaining eggs are removed.
            if (Math.random() > eggChance) {
                event.setCancelled(true);
                return;
            }
        }
    }

    // ── housekeeping task ──────────────────────────────────────────────────────

    private void cleanupSpawners() {
        long now = System.currentTimeMillis();
        // Spawner entries older than twice the interval are dropped; with 30 seconds that is 60
        // seconds.
        long threshold = spawnerMinIntervalMs * 2L;
        for (Iterator<Map.Entry<Long, Long>> it = spawnerLastFire.entrySet().iterator(); it.hasNext(); ) {
            if (now - it.next().getValue() > threshold) it.remove();
        }

        // Uses the same window formula as onItemSpawn, so the two values can be subtracted
        // directly.
        int windowNow = (int) (now / 1000L & 0x7FFFFFFFL);
        for (Iterator<Map.Entry<Long, int[]>> it = itemFloodCounters.entrySet().iterator(); it.hasNext(); ) {
            int[] c = it.next().getValue();
            synchronized (c) {
                // Counters whose window is more than 5 seconds away from the current second are
                // removed, inside the same lock the item handler takes.
                if (Math.abs(windowNow - c[1]) > 5) it.remove();
            }
        }

        // Breeding entries older than twice the cooldown are removed; with the default, that is 20
        // minutes.
        long breedCutoff = now - breedingCooldownMs * 2L;
        for (Iterator<Map.Entry<UUID, Long>> it = lastBreedTime.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue() < breedCutoff) it.remove();
        }
    }

    // ── spatial helpers ────────────────────────────────────────────────────────

    private static long locationKey(Location loc) {
        long x = loc.getBlockX();
        long z = loc.getBlockZ();
        long y = loc.getBlockY();
        // Packs x and z into 26 bits each and y into the low 12 bits, so block (1, 64, 2) packs to
        // (1 << 38) | (2 << 12) | 64. Negative values wrap, so y = -64 is stored as 4032. The
        // world's UID bits are then mixed in by XOR, so the same coordinates in two worlds get
        // different entries.
        UUID uid = loc.getWorld().getUID();
        long w = uid.getMostSignificantBits() ^ uid.getLeastSignificantBits();
        return (((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL)) ^ w;
    }

    private static long chunkKey(Location loc) {
        // An arithmetic shift by 4 gives floor division by 16: block x 17 is chunk 1 and block x
        // -1 is chunk -1.
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        int wh = loc.getWorld().getName().hashCode();
        // The world name hash is shifted to bit 48 and ORed with cx in bits 24 to 47 and cz in
        // bits 0 to 23; chunk (1, 2) contributes (1 << 24) | 2.
        return ((long) wh << 48) | ((cx & 0xFFFFFFL) << 24) | (cz & 0xFFFFFFL);
    }

    /**
     * Only X and Z differences are used, so height does not affect the spawner radius check.
     */
    private static double distanceSq(Location a, Location b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    // ── config loading ─────────────────────────────────────────────────────────

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        // Numeric values go through the validator with their config path, the value read and, for
        // counts and times, a fallback value.
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);

        // Each group of settings is assigned only when its section exists.
        ConfigurationSection spawners = cfg.getConfigurationSection("spawners");
        if (spawners != null) {
            spawnerEnabled = spawners.getBoolean("enabled", true);
            spawnerMinIntervalMs = v.positiveLong("spawners.min_interval_seconds",
                    spawners.getLong("min_interval_seconds", 30L), 30L) * 1000L;
            spawnerMaxMobsNear = v.positiveInt("spawners.max_mobs_near_spawner",
                    spawners.getInt("max_mobs_near_spawner", 12), 12);
            spawnerCheckRadius = v.positiveInt("spawners.check_radius",
                    spawners.getInt("check_radius", 8), 8);
        }

        ConfigurationSection crop = cfg.getConfigurationSection("crop_growth");
        if (crop != null) {
            cropEnabled = crop.getBoolean("enabled", false);
            cropDefaultChance = v.fraction("crop_growth.growth_chance",
                    crop.getDouble("growth_chance", 0.7));
            cropOverrides.clear();
            ConfigurationSection overrides = crop.getConfigurationSection("overrides");
            if (overrides != null) {
                for (String key : overrides.getKeys(false)) {
                    // Keys are upper-cased to match the Material enum names that onBlockGrow looks
                    // up; a value that is not a number falls back to the default chance.
                    cropOverrides.put(key.toUpperCase(),
                            overrides.getDouble(key, cropDefaultChance));
                }
            }
        }

        ConfigurationSection breeding = cfg.getConfigurationSection("breeding");
        if (breeding != null) {
            breedingEnabled = breeding.getBoolean("enabled", false);
            breedingCooldownMs = v.positiveLong("breeding.cooldown_seconds",
                    breeding.getLong("cooldown_seconds", 600L), 600L) * 1000L;
        }

        ConfigurationSection egg = cfg.getConfigurationSection("egg_laying");
        if (egg != null) {
            eggEnabled = egg.getBoolean("enabled", false);
            eggChance = v.fraction("egg_laying.chance", egg.getDouble("chance", 0.5));
        }

        ConfigurationSection flood = cfg.getConfigurationSection("item_flood_protection");
        if (flood != null) {
            itemFloodEnabled = flood.getBoolean("enabled", false);
            itemFloodMaxPerChunk = v.positiveInt("item_flood_protection.max_items_per_chunk_per_second",
                    flood.getInt("max_items_per_chunk_per_second", 50), 50);
            itemFloodExcluded.clear();
            // Excluded names are upper-cased to match Material.name() in onItemSpawn.
            for (String mat : flood.getStringList("excluded_materials")) {
                if (mat != null) itemFloodExcluded.add(mat.toUpperCase());
            }
        }

        ConfigurationSection lagAware = cfg.getConfigurationSection("lag_aware");
        if (lagAware != null) {
            lagGrowthChanceMultiplier = v.fraction("lag_aware.growth_chance_multiplier",
                    lagAware.getDouble("growth_chance_multiplier", 0.1));
            lagItemFloodMultiplier = v.fraction("lag_aware.item_flood_multiplier",
                    lagAware.getDouble("item_flood_multiplier", 0.5));
        }

        ConfigurationSection skipCfg = cfg.getConfigurationSection("skip");
        if (skipCfg != null) {
            skipInsideLandsClaim            = skipCfg.getBoolean("inside_lands_claim", false);
            skipInsideGriefPreventionClaim  = skipCfg.getBoolean("inside_griefprevention_claim", false);
            skipInsideTownyTown             = skipCfg.getBoolean("inside_towny_town", false);
            skipInsideGriefDefenderClaim    = skipCfg.getBoolean("inside_griefdefender_claim", false);
            skipInsideWorldGuardRegion      = skipCfg.getBoolean("inside_worldguard_region", false);
        }

        // Unlike the sectioned settings, the disabled-world set is cleared and rebuilt on every
        // load.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }

    /**
     * Returns true on the first matching integration; each is consulted only when its skip flag is
     * set, it is present, and it reports the farm_limiter module as enabled.
     */
    private boolean isInsideAnySkippedClaim(Location loc) {
        // Without a location or an integration manager, no claim can be checked and the limits
        // apply as normal.
        if (loc == null || plugin.integrationManager() == null) return false;
        if (skipInsideLandsClaim) {
            LandsIntegration lands = plugin.integrationManager().as("lands", LandsIntegration.class);
            if (lands != null && lands.isModuleEnabled("farm_limiter") && lands.isInsideClaim(loc)) return true;
        }
        if (skipInsideGriefPreventionClaim) {
            GriefPreventionIntegration gp = plugin.integrationManager().as("griefprevention", GriefPreventionIntegration.class);
            if (gp != null && gp.isModuleEnabled("farm_limiter") && gp.isInsideClaim(loc)) return true;
        }
        if (skipInsideTownyTown) {
            TownyIntegration towny = plugin.integrationManager().as("towny", TownyIntegration.class);
            if (towny != null && towny.isModuleEnabled("farm_limiter") && towny.isInsideClaim(loc)) return true;
        }
        if (skipInsideGriefDefenderClaim) {
            GriefDefenderIntegration gd = plugin.integrationManager().as("griefdefender", GriefDefenderIntegration.class);
            if (gd != null && gd.isModuleEnabled("farm_limiter") && gd.isInsideClaim(loc)) return true;
        }
        if (skipInsideWorldGuardRegion) {
            WorldGuardIntegration wg = plugin.integrationManager().as("worldguard", WorldGuardIntegration.class);
            // WorldGuard is checked by region membership rather than by claim, unlike the other
            // four.
            if (wg != null && wg.isModuleEnabled("farm_limiter") && wg.isInsideRegion(loc)) return true;
        }
        return false;
    }
}
