/*
 * Gives tracked mobs a despawn deadline and removes them when it passes. Spawn, removal and
 * chunk-load listeners call `onMobSpawn`, `onMobRemoved` and `onChunkLoadMob`, which keep the
 * shared `tracked` map and the per-entity `MobTimerStore` data in step. `MobDespawnTickLoop` scans
 * the same map and removes expired mobs. Durations come from configuration read by `readConfig`,
 * with per-type, per-world and default values. `onEnable` must build the store and skip rules
 * before listeners run, since the spawn path uses the store without a null check.
 */
package dev.belrirex.performancex.modules.mobdespawn;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.modules.mobdespawn.commands.MobDespawnSubcommand;
import dev.belrirex.performancex.modules.mobdespawn.listeners.MobChunkLoadListener;
import dev.belrirex.performancex.modules.mobdespawn.listeners.MobRemoveListener;
import dev.belrirex.performancex.modules.mobdespawn.listeners.MobSpawnListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;

public final class MobDespawnModule extends AbstractModule {

    public static final String ID = "mob-despawn";

    /**
     * Keys are entity UUIDs and values hold the entity and its deadline in epoch milliseconds. The
     * map is concurrent because the tick loop iterates and removes from it on an async task.
     */
    private final ConcurrentHashMap<UUID, TrackedMob> tracked = new ConcurrentHashMap<>();
    private final MobTypeMatcher matcher = new MobTypeMatcher();
    /**
     * Kept so `onDisable` can unregister exactly the listeners this module registered.
     */
    private final List<Listener> listeners = new ArrayList<>();

    /**
     * The store, skip rules and loop stay null until `onEnable`.
     */
    private MobTimerStore store;
    private MobSkipRules skipRules;
    private MobDespawnTickLoop loop;

    // config
    private long defaultDurationSeconds = 600L;
    private long updatePeriodTicks = 20L;
    private final Map<String, Long> typeOverrides = new HashMap<>();
    /**
     * Keys are lowercased world names, from the top-level `worlds` section.
     */
    private final Map<String, Long> worldOverrides = new HashMap<>();
    /** Per-world duration overrides (seconds). Sourced from {@code overrides.per_world.*.defaults.duration_seconds}. */
    private final Map<String, Long> perWorldDurationOverrides = new HashMap<>();
    /**
     * Only spawns with one of these reasons are tracked. `readConfig` never leaves the set empty.
     */
    private final Set<CreatureSpawnEvent.SpawnReason> spawnReasons = new HashSet<>();

    public MobDespawnModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Mob Despawn"; }

    public MobTypeMatcher matcher() { return matcher; }
    public MobTimerStore store() { return store; }
    public MobSkipRules skipRules() { return skipRules; }

    /** Reset the despawn timer for the supplied mob. */
    public void resetTimer(Entity entity) {
        if (entity == null) return;
        // Untracked mobs are ignored, so a reset can't start tracking a mob.
        TrackedMob t = tracked.get(entity.getUniqueId());
        if (t != null) {
            // The duration is recomputed from the current config, so a reload changes reset mobs'
            // deadlines.
            long duration = computeDurationMillis(entity);
            t.endsAt = System.currentTimeMillis() + duration;
            // Only the stored start time is refreshed and the stored duration is kept, so after a
            // chunk reload the deadline is now plus the duration stored at spawn.
            store.reset(entity);
        }
    }

    @Override
    protected void onEnable() throws Exception {
        // Config is read first so the loop below starts with the configured period.
        readConfig();
        store = new MobTimerStore(plugin.nmsAdapter());
        skipRules = new MobSkipRules(plugin);
        skipRules.readFrom(plugin.configManager().getModuleConfig(ID).getConfigurationSection("skip"));

        // Listeners
        registerListener(new MobSpawnListener(this));
        registerListener(new MobRemoveListener(this));
        registerListener(new MobChunkLoadListener(this));

        // The loop shares the same map instance, so listener updates are visible to its scans.
        loop = new MobDespawnTickLoop(plugin, this, tracked);
        loop.start(updatePeriodTicks);

        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new MobDespawnSubcommand(plugin));
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Errors while unregistering the command are swallowed so the loop and listeners are still
        // torn down.
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("mobdespawn"); } catch (Throwable ignored) {}
        if (loop != null) { loop.stop(); loop = null; }
        for (Listener l : listeners) HandlerList.unregisterAll(l);
        listeners.clear();
        // Only in-memory tracking is dropped; timers stored on entities stay, so `onChunkLoadMob`
        // can pick them up again after a re-enable.
        tracked.clear();
    }

    @Override
    public void reload() {
        readConfig();
        if (skipRules != null)
            skipRules.readFrom(plugin.configManager().getModuleConfig(ID).getConfigurationSection("skip"));
        // Calling `start` again cancels the old task and reschedules with the new period. Mobs
        // already tracked keep their old deadlines.
        if (loop != null) loop.start(updatePeriodTicks);
    }

    private void registerListener(Listener l) {
        plugin.getServer().getPluginManager().registerEvents(l, plugin);
        listeners.add(l);
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        // Values are reset before reading so that keys removed from the file fall back to the
        // defaults on reload.
        defaultDurationSeconds = 600L;
        updatePeriodTicks = 20L;
        if (cfg.isConfigurationSection("defaults")) {
            ConfigurationSection d = cfg.getConfigurationSection("defaults");
            defaultDurationSeconds = d.getLong("duration_seconds", 600L);
            updatePeriodTicks = d.getLong("tick_period", 20L);
        }

        typeOverrides.clear();
        if (cfg.isConfigurationSection("overrides")) {
            ConfigurationSection o = cfg.getConfigurationSection("overrides");
            for (String key : o.getKeys(false)) {
                ConfigurationSection sub = o.getConfigurationSection(key);
                if (sub == null) continue;
                // An override without its own `duration_seconds` gets the default read just above,
                // so `defaults` must be read before this loop.
                long secs = sub.getLong("duration_seconds", defaultDurationSeconds);
                // Keys are normalised through `MobTypeKey` so they compare equal to what
                // `matcher.resolve` produces in `computeDurationSeconds`.
                typeOverrides.put(MobTypeKey.of(key).toString(), secs);
            }
        }

        worldOverrides.clear();
        if (cfg.isConfigurationSection("worlds")) {
            ConfigurationSection w = cfg.getConfigurationSection("worlds");
            for (String world : w.getKeys(false)) {
                ConfigurationSection sub = w.getConfigurationSection(world);
                if (sub == null) continue;
                long secs = sub.getLong("duration_seconds", defaultDurationSeconds);
                worldOverrides.put(world.toLowerCase(), secs);
            }
        }

        // Per-world duration overrides.
        // Shape: overrides.per_world.<world-name>.defaults.duration_seconds
        perWorldDurationOverrides.clear();
        ConfigurationSection pwSection = cfg.getConfigurationSection("overrides.per_world");
        if (pwSection != null) {
            for (String worldName : pwSection.getKeys(false)) {
                ConfigurationSection wSub = pwSection.getConfigurationSection(worldName);
                if (wSub == null) continue;
                // A missing value reads as -1, and only positive durations are stored, so 0 or a
                // negative number disables that world's override.
                long dur = wSub.getLong("defaults.duration_seconds", -1L);
                if (dur > 0L) perWorldDurationOverrides.put(worldName.toLowerCase(), dur);
            }
        }

        spawnReasons.clear();
        for (String s : cfg.getStringList("spawn_reasons")) {
            // Unknown reason names are skipped without an error.
            try { spawnReasons.add(CreatureSpawnEvent.SpawnReason.valueOf(s.toUpperCase())); }
            catch (IllegalArgumentException ignored) {}
        }
        // If no valid reason is configured, five built-in reasons are used, so an empty or invalid
        // list never disables tracking.
        if (spawnReasons.isEmpty()) {
            spawnReasons.add(CreatureSpawnEvent.SpawnReason.NATURAL);
            spawnReasons.add(CreatureSpawnEvent.SpawnReason.CHUNK_GEN);
            spawnReasons.add(CreatureSpawnEvent.SpawnReason.REINFORCEMENTS);
            spawnReasons.add(CreatureSpawnEvent.SpawnReason.RAID);
            spawnReasons.add(CreatureSpawnEvent.SpawnReason.PATROL);
        }
    }

    private long computeDurationMillis(Entity entity) {
        return computeDurationSeconds(entity) * 1000L;
    }

    /**
     * Precedence is type, then `overrides.per_world`, then `worlds`, then the default. For
     * example, with no type override, per_world 300 and worlds 900 for the same world, the result
     * is 300.
     */
    private long computeDurationSeconds(Entity entity) {
        MobTypeKey key = matcher.resolve(entity);
        // 1. Per-type override wins
        Long perType = typeOverrides.get(key.toString());
        if (perType != null) return perType;
        // 2. Per-world duration override (overrides.per_world)
        if (entity.getWorld() != null) {
            // Lowercasing matches the keys stored by `readConfig`, so world-name case doesn't
            // matter.
            String wName = entity.getWorld().getName().toLowerCase();
            Long perWorldDur = perWorldDurationOverrides.get(wName);
            if (perWorldDur != null) return perWorldDur;
            // 3. Per-world override from the worlds section
            Long perWorld = worldOverrides.get(wName);
            if (perWorld != null) return perWorld;
        }
        return defaultDurationSeconds;
    }

    public void onMobSpawn(LivingEntity entity, CreatureSpawnEvent.SpawnReason reason) {
        if (entity == null || reason == null) return;
        // Spawns with other reasons, such as unlisted ones, are never tracked or stored.
        if (!spawnReasons.contains(reason)) return;
        if (skipRules != null && skipRules.shouldSkip(entity)) return;

        long durMs = computeDurationMillis(entity);
        // Milliseconds are converted back to whole seconds for the store, which keeps the duration
        // in seconds.
        store.start(entity, durMs / 1000L);
        // The in-memory deadline uses its own clock read, a moment after the store's start time.
        tracked.put(entity.getUniqueId(), new TrackedMob(entity, System.currentTimeMillis() + durMs));
    }

    public void onMobRemoved(Entity entity) {
        if (entity == null) return;
        // Cheap O(1) remove from in-memory map
        tracked.remove(entity.getUniqueId());
        // Errors while clearing stored timer data are ignored
        try {
            if (store != null) store.clear(entity);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Restores tracking for a mob whose timer was stored before it was unloaded or before a
     * restart.
     */
    public void onChunkLoadMob(LivingEntity entity) {
        if (entity == null) return;
        // Mobs that are already tracked keep their in-memory deadline, which may be newer than a
        // stored one.
        if (tracked.containsKey(entity.getUniqueId())) return;
        if (store != null && store.isTracked(entity)) {
            long ends = store.endsAt(entity);
            // Incomplete stored data gives -1 and is ignored. A deadline already in the past is
            // still tracked, so the next tick removes the mob.
            if (ends <= 0L) return;
            tracked.put(entity.getUniqueId(), new TrackedMob(entity, ends));
        }
    }
}
