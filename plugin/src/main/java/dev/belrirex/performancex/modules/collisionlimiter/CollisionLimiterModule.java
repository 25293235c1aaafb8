/*
 * Keeps non-player living entities non-collidable according to configured rules, and cancels
 * vehicle collisions for configured vehicle types. A spawn listener handles new entities, a sync
 * sweep every 600 ticks re-applies the rules, and an optional lag check every 200 ticks toggles
 * lag mode from the monitor's one-minute TPS. The config fields, the disabled-world set and
 * lagModeActive are shared by the listeners, both tasks and the public lag-mode methods the
 * command calls. readConfig must run before the listener and tasks start, and reload stops the
 * tasks before re-reading config so no sweep runs against half-updated fields. Only LivingEntity
 * instances ever have their collidable flag changed.
 */
package dev.belrirex.performancex.modules.collisionlimiter;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.CitizensIntegration;
import dev.belrirex.performancex.integrations.GravesIntegration;
import dev.belrirex.performancex.integrations.ModelEngineIntegration;
import dev.belrirex.performancex.integrations.ShopKeepersIntegration;
import dev.belrirex.performancex.modules.collisionlimiter.commands.CollisionSubcommand;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.vehicle.VehicleEntityCollisionEvent;

/**
 * Collision Limiter module.
 *
 * <ul>
 *   <li>Listen to {@link EntitySpawnEvent} for new entities and apply the
 *       disable-collision rules.</li>
 *   <li>On a recurring {@code repeatGlobal} task, sweep currently-loaded
 *       entities so collision rules are re-applied to existing entities.</li>
 *   <li>On {@link VehicleEntityCollisionEvent}, cancel collisions for
 *       configured boat/minecart types, or for all vehicles when lag mode is
 *       active and {@code disableAllMobCollisionsOnLag} is set.</li>
 * </ul>
 *
 * <p>{@code LivingEntity.setCollidable(boolean)} is resolved once via
 * reflection and cached. If it is absent, collidable changes silently
 * no-op.</p>
 */
public final class CollisionLimiterModule extends AbstractModule implements Listener {
    public static final String ID = "collision-limiter";

    /**
     * Reflected reference to {@code LivingEntity.setCollidable(boolean)} —
     * {@code null} when the method is not available. Captured once at class
     * init so the hot path doesn't try to resolve it on every entity.
     */
    private static final Method SET_COLLIDABLE;
    static {
        Method m = null;
        try {
            // getMethod also finds inherited public methods, and catching Throwable covers linkage
            // errors as well as NoSuchMethodException.
            m = LivingEntity.class.getMethod("setCollidable", boolean.class);
        } catch (Throwable ignored) {
            // Method unavailable; setCollidable becomes a no-op.
        }
        SET_COLLIDABLE = m;
    }

    /**
     * These defaults hold until a disable_collisions section is read; readConfig only overwrites
     * them when that section exists, so removing the section keeps the last loaded values.
     */
    private boolean disableArmorStands = true;
    private boolean disableItemFrames = true;
    private boolean disableDroppedItems = true;
    private boolean disableProjectiles = true;
    private boolean disableBoats = false;
    private boolean disableMinecarts = false;
    /**
     * Same rule as above for the lag_aware section: the values survive a reload that drops the
     * section.
     */
    private boolean lagAwareEnabled = true;
    private double lagTpsThreshold = 16.0;
    private boolean disableAllMobCollisionsOnLag = true;
    /**
     * Volatile because the listeners, the scheduled tasks and command calls all read or write it.
     */
    private volatile boolean lagModeActive = false;
    /**
     * Lowercased world names, cleared and refilled on every readConfig; every lookup lowercases
     * the world name to match.
     */
    private final Set<String> disabledWorlds = new HashSet<>();
    /**
     * Null whenever the task is not running; lagCheckTask also stays null when lag-aware is off.
     */
    private TaskHandle sweepTask;
    private TaskHandle lagCheckTask;

    public CollisionLimiterModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() { return ID; }

    @Override
    public String displayName() { return "Collision Limiter"; }

    @Override
    protected void onEnable() throws Exception {
        // Config is read first so the listener and the first sweep see configured values instead
        // of field defaults.
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
        // Covers entities already loaded at enable time, which would otherwise wait 600 ticks for
        // the first sweep.
        applyToAll();
        // With no root command available the subcommand is simply not registered.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new CollisionSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The snapshot is taken before readConfig clears the set, so worlds newly added to the
        // list can be found afterwards.
        final Set<String> previouslyDisabled = new HashSet<>(disabledWorlds);
        final boolean wasLagAware = lagAwareEnabled;
        stopTasks();
        readConfig();
        // Once lag-aware is turned off, no check task will ever clear lag mode, so it is reset
        // here; this also ends a manually activated lag mode.
        if (wasLagAware && !lagAwareEnabled) lagModeActive = false;
        startTasks();
        for (World w : Bukkit.getWorlds()) {
            final String name = w.getName().toLowerCase();
            // Only worlds that are disabled now but were not before pass this check; e.g. previous
            // {} and new {"world_nether"} restores that world's entities, because applyToAll skips
            // disabled worlds from now on and would leave them non-collidable.
            if (!disabledWorlds.contains(name) || previouslyDisabled.contains(name)) continue;
            for (Entity e : w.getEntities()) {
                if (e instanceof LivingEntity && !(e instanceof Player)) setCollidable((LivingEntity) e, true);
            }
        }
        // The sweep then applies the new rules in every world that is still enabled.
        applyToAll();
    }

    @Override
    protected void onDisable() throws Exception {
        // The listener is unregistered first so spawn events cannot disable collisions again after
        // restoreAll.
        HandlerList.unregisterAll(this);
        stopTasks();
        // restoreAll ignores the disabled-world list and makes every living non-player collidable.
        restoreAll();
        try {
            // Failures while unregistering the command are swallowed so disabling still completes.
            if (plugin.rootCommand() != null) plugin.rootCommand().unregister("collision");
        } catch (Throwable ignored) {}
    }

    public boolean isLagModeActive() { return lagModeActive; }
    /**
     * A manual change lasts only until the next lag check, because checkLag overwrites
     * lagModeActive from TPS whenever lag-aware is on and the monitor is enabled.
     */
    public void activateLagMode() { lagModeActive = true; applyToAll(); }
    public void deactivateLagMode() { lagModeActive = false; applyToAll(); }

    /**
     * MONITOR priority with ignoreCancelled means this runs after other plugins have decided, and
     * only for spawns that actually happen.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntitySpawn(final EntitySpawnEvent event) {
        final Entity e = event.getEntity();
        if (e instanceof Player) return;
        if (disabledWorlds.contains(e.getWorld().getName().toLowerCase())) return;
        applyToEntity(e);
    }

    /**
     * LOW priority cancels early, so later handlers already see the event as cancelled.
     */
    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onVehicleCollision(final VehicleEntityCollisionEvent event) {
        final Entity vehicle = event.getVehicle();
        if (disabledWorlds.contains(vehicle.getWorld().getName().toLowerCase())) return;
        final String typeName = vehicle.getType().name();
        boolean cancel = false;
        // Matches plain BOAT and any type name ending in _BOAT, such as OAK_BOAT or
        // OAK_CHEST_BOAT.
        if (disableBoats && ("BOAT".equals(typeName) || typeName.endsWith("_BOAT") || typeName.endsWith("_CHEST_BOAT"))) cancel = true;
        // Prefix and suffix together match names such as MINECART_CHEST and CHEST_MINECART.
        if (disableMinecarts && (typeName.startsWith("MINECART") || typeName.endsWith("_MINECART"))) cancel = true;
        // In lag mode every vehicle collision is cancelled, whatever its type.
        if (lagModeActive && disableAllMobCollisionsOnLag) cancel = true;
        if (cancel) {
            // Besides cancelling the event, the collision and pickup flags carried by the event
            // are also set.
            event.setCancelled(true);
            event.setCollisionCancelled(true);
            event.setPickupCancelled(true);
        }
    }

    private void startTasks() {
        // repeatGlobal (sync) — applyToEntity mutates Minecraft state.
        // Spawn events catch new entities; the 600-tick sweep is a safety
        // net for entities that were loaded before the listener registered.
        sweepTask = plugin.scheduler().repeatGlobal(600L, 600L, new Runnable() {
            @Override public void run() { applyToAll(); }
        });
        // The lag check is scheduled only when lag-aware is on, so lagModeActive then changes only
        // through the command methods or reload.
        if (lagAwareEnabled) {
            lagCheckTask = plugin.scheduler().repeatGlobal(200L, 200L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        // Fields are nulled after cancelling so repeated stop calls are harmless.
        if (sweepTask != null) { sweepTask.cancel(); sweepTask = null; }
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    /**
     * Players and disabled worlds are skipped; every other entity goes through applyToEntity.
     */
    private void applyToAll() {
        for (World w : Bukkit.getWorlds()) {
            if (disabledWorlds.contains(w.getName().toLowerCase())) continue;
            for (Entity e : w.getEntities()) {
                if (e instanceof Player) continue;
                applyToEntity(e);
            }
        }
    }

    private void restoreAll() {
        for (World w : Bukkit.getWorlds()) {
            for (Entity e : w.getEntities()) {
                if (e instanceof Player) continue;
                if (e instanceof LivingEntity) setCollidable((LivingEntity) e, true);
            }
        }
    }

    /**
     * Each integration is checked in its own try block, so one that throws does not stop the
     * others; a protected entity is left exactly as it is, neither disabled nor restored.
     */
    private void applyToEntity(final Entity entity) {
        // Integration protection: skip Citizens NPCs, ShopKeepers, Graves, and ModelEngine models
        if (plugin.integrationManager() != null) {
            try {
                final CitizensIntegration cit =
                        plugin.integrationManager().as("citizens", CitizensIntegration.class);
                if (cit != null && cit.isEnabled() && cit.isNPC(entity)) return;
            } catch (final Throwable ignored) {}
            try {
                final ShopKeepersIntegration sk =
                        plugin.integrationManager().as("shopkeepers", ShopKeepersIntegration.class);
                if (sk != null && sk.isEnabled() && sk.skipInCollisionLimiter() && sk.isShopkeeper(entity)) return;
            } catch (final Throwable ignored) {}
            try {
                final GravesIntegration gr =
                        plugin.integrationManager().as("graves", GravesIntegration.class);
                if (gr != null && gr.isEnabled() && gr.skipInCollisionLimiter() && gr.isGraveEntity(entity)) return;
            } catch (final Throwable ignored) {}
            try {
                final ModelEngineIntegration me =
                        plugin.integrationManager().as("modelengine", ModelEngineIntegration.class);
                if (me != null && me.isEnabled() && me.isModelEntity(entity)) return;
            } catch (final Throwable ignored) {}
        }
        // Both outcomes are written, so turning a rule off or leaving lag mode re-enables
        // collision on the next pass.
        final boolean shouldDisable = shouldDisableCollision(entity);
        final boolean lagDisable = lagModeActive && disableAllMobCollisionsOnLag && !(entity instanceof Player);
        if (entity instanceof LivingEntity) {
            final LivingEntity le = (LivingEntity) entity;
            if (shouldDisable || lagDisable) {
                setCollidable(le, false);
            } else {
                setCollidable(le, true);
            }
        }
    }

    /**
     * Armor stands and item frames are matched by type, the rest by entity-type name, so names
     * that do not exist on the running server simply never match.
     */
    private boolean shouldDisableCollision(final Entity entity) {
        final String typeName = entity.getType().name();
        if (disableArmorStands && entity instanceof ArmorStand) return true;
        if (disableItemFrames && entity instanceof ItemFrame) return true;
        if (disableDroppedItems && "DROPPED_ITEM".equals(typeName)) return true;
        if (disableProjectiles && ("ARROW".equals(typeName) || "SPECTRAL_ARROW".equals(typeName)
                || "TRIDENT".equals(typeName) || "SNOWBALL".equals(typeName) || "EGG".equals(typeName)
                || "ENDER_PEARL".equals(typeName) || "FIREWORK".equals(typeName) || "FIREBALL".equals(typeName))) return true;
        if (disableBoats && ("BOAT".equals(typeName) || typeName.endsWith("_BOAT"))) return true;
        if (disableBoats && typeName.endsWith("_CHEST_BOAT")) return true;
        if (disableMinecarts && (typeName.startsWith("MINECART") || typeName.endsWith("_MINECART"))) return true;
        return false;
    }

    /**
     * Set entity collidable via reflection if the method is available,
     * otherwise no-op. Errors are swallowed because the sweep runs on every
     * entity and per-entity logging would be too noisy.
     */
    private void setCollidable(final LivingEntity entity, final boolean collidable) {
        // With no reflected method there is nothing to call, so every collidable change is
        // skipped.
        if (SET_COLLIDABLE == null) return;
        try {
            SET_COLLIDABLE.invoke(entity, collidable);
        } catch (Throwable ignored) {
        }
    }

    /**
     * The comparison is strict: with threshold 16.0, a TPS of 15.2 activates lag mode while
     * exactly 16.0 does not. A sweep runs only when the state flips, not on every check.
     */
    private void checkLag() {
        final PerformanceMonitorModule monitor = monitor();
        // Without an enabled monitor module the current lag state is left unchanged.
        if (monitor == null) return;
        final double tps = monitor.snapshot().tps1m;
        final boolean wasActive = lagModeActive;
        lagModeActive = tps < lagTpsThreshold;
        if (lagModeActive != wasActive) applyToAll();
    }

    private PerformanceMonitorModule monitor() {
        // The monitor is looked up under the key "monitor" and used only if it is an enabled
        // PerformanceMonitorModule.
        final Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled()) ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        final FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        final ConfigurationSection dc = cfg.getConfigurationSection("disable_collisions");
        if (dc != null) {
            disableArmorStands = dc.getBoolean("armor_stands", true);
            disableItemFrames = dc.getBoolean("item_frames", true);
            disableDroppedItems = dc.getBoolean("dropped_items", true);
            disableProjectiles = dc.getBoolean("projectiles", true);
            disableBoats = dc.getBoolean("boats", false);
            disableMinecarts = dc.getBoolean("minecarts", false);
        }
        final ConfigurationSection lag = cfg.getConfigurationSection("lag_aware");
        if (lag != null) {
            lagAwareEnabled = lag.getBoolean("enabled", true);
            // The raw threshold passes through the validator with 16.0 as the fallback value.
            lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold", lag.getDouble("tps_threshold", 16.0), 16.0);
            disableAllMobCollisionsOnLag = lag.getBoolean("disable_all_mob_collisions", true);
        }
        disabledWorlds.clear();
        // Null list entries are skipped and names are lowercased to match the lowercased lookups.
        for (final String w : cfg.getStringList("disabled_worlds")) if (w != null) disabledWorlds.add(w.toLowerCase());
    }
}
