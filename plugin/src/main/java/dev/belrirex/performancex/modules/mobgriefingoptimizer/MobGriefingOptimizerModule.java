/*
 * Cancels mob block changes, and empties the block list of mob explosions, for entity types chosen
 * in the module config. A lag mode widens that set while TPS is low. onEnable and reload read the
 * config into fields, then start a repeating async task that polls the monitor module and sets the
 * volatile lagModeActive flag. Both event handlers first pass over events in disabled worlds, then
 * ask shouldBlock, which applies skip rules, then lag-mode rules, then the fixed per-type toggles
 * and the custom type set. reload stops the old poller before reading the config, so only one
 * poller runs.
 */
package dev.belrirex.performancex.modules.mobgriefingoptimizer;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.module.EntitySkipRules;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.monitor.PerformanceMonitorModule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EnderDragon;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Ghast;
import org.bukkit.entity.Wither;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Disables mob block-damage (griefing) for selected entity types.
 * Lag-aware mode: while TPS is below the threshold, also blocks griefing by
 * endermen, creepers, ghasts, withers and dragons (or the configured lag types).
 */
public final class MobGriefingOptimizerModule extends AbstractModule implements Listener {

    /**
     * Key under which the module config is loaded; it is also passed to ConfigValidator.
     */
    public static final String ID = "mob-griefing-optimizer";

    /**
     * Handle to the repeating lag poll. It is null when lag_aware is off or the task was stopped,
     * which lets stopTasks run more than once.
     */
    private TaskHandle lagCheckTask;

    private boolean blockEndermanGriefing = false;
    private boolean blockCreeperGriefing = false;
    private boolean blockGhastGriefing = false;
    private boolean blockZombieGriefing = false;
    private boolean blockWitherGriefing = false;
    private boolean blockDragonGriefing = false;
    /**
     * Types parsed from blocked_types. They are blocked at all times, in addition to the six
     * boolean toggles.
     */
    private final Set<EntityType> customBlocked = new HashSet<>();

    private boolean lagAware = true;
    private double lagTpsThreshold = 14.0;
    private boolean lagBlockAll = true;
    /**
     * Types parsed from lag_aware.blocked_types. They are blocked only while lagModeActive is
     * true, alongside the critical set when lagBlockAll is on.
     */
    private final Set<EntityType> lagBlockTypes = new HashSet<>();
    /**
     * World names are stored lowercase and the handlers lowercase the event world name too, so
     * matching ignores case.
     */
    private final Set<String> disabledWorlds = new HashSet<>();

    private EntitySkipRules skipRules;

    /**
     * Written by the async poll and read by event handlers on other threads; volatile makes each
     * new value visible to them without locking.
     */
    private volatile boolean lagModeActive = false;

    public MobGriefingOptimizerModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Mob Griefing Optimizer"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        startTasks();
    }

    @Override
    public void reload() {
        // Stopping before reading lets a change to lag_aware take effect, because startTasks
        // schedules again only if the new config still enables it.
        stopTasks();
        readConfig();
        startTasks();
    }

    @Override
    protected void onDisable() throws Exception {
        HandlerList.unregisterAll(this);
        stopTasks();
        // Cleared so that a later enable starts in normal mode until the first poll.
        lagModeActive = false;
    }

    private void startTasks() {
        if (lagAware) {
            // Delay and period are both 100, so lag mode follows a TPS change only at the next
            // poll.
            lagCheckTask = plugin.scheduler().repeatAsync(100L, 100L, new Runnable() {
                @Override public void run() { checkLag(); }
            });
        }
    }

    private void stopTasks() {
        if (lagCheckTask != null) { lagCheckTask.cancel(); lagCheckTask = null; }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityChangeBlock(EntityChangeBlockEvent event) {
        Entity entity = event.getEntity();
        String world = entity.getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(world)) return;
        // Cancelling the change event keeps the block as it was, for example when an enderman
        // would pick it up.
        if (shouldBlock(entity)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        Entity entity = event.getEntity();
        String world = entity.getWorld().getName().toLowerCase();
        if (disabledWorlds.contains(world)) return;
        // In a ghast attack the exploding entity is the fireball, so its shooter is checked as
        // well. Clearing blockList keeps the explosion but leaves every block in place.
        if (shouldBlock(entity) || (entity instanceof Fireball
                && ((Fireball) entity).getShooter() instanceof Ghast
                && shouldBlock((Ghast) ((Fireball) entity).getShooter()))) event.blockList().clear();
    }

    private boolean shouldBlock(Entity entity) {
        // Skip rules win over everything: an entity they match is never blocked, even in lag mode.
        if (skipRules != null && skipRules.shouldSkip(entity)) return false;
        EntityType type = entity.getType();

        if (lagModeActive) {
            // Example: with block_creeper_griefing false, a creeper is still blocked while lag
            // mode is on and block_all is true. A zombie is not, because it is outside the
            // critical set, unless it is listed in lag_aware.blocked_types.
            if (lagBlockAll && isAnyCritical(entity)) return true;
            if (lagBlockTypes.contains(type)) return true;
        }

        // These checks use instanceof, so subtypes count too, whereas customBlocked and
        // lagBlockTypes match the exact EntityType only.
        if (blockEndermanGriefing && entity instanceof Enderman) return true;
        if (blockCreeperGriefing && entity instanceof Creeper) return true;
        if (blockGhastGriefing && entity instanceof Ghast) return true;
        if (blockZombieGriefing && entity instanceof Zombie) return true;
        if (blockWitherGriefing && entity instanceof Wither) return true;
        if (blockDragonGriefing && entity instanceof EnderDragon) return true;
        if (customBlocked.contains(type)) return true;
        return false;
    }

    private static boolean isAnyCritical(Entity entity) {
        return entity instanceof Enderman || entity instanceof Creeper || entity instanceof Ghast
                || entity instanceof Wither || entity instanceof EnderDragon;
    }

    private void checkLag() {
        PerformanceMonitorModule monitor = monitor();
        // With no enabled monitor module there is no TPS reading, so lag mode is switched off
        // rather than left at its last value.
        if (monitor == null) { lagModeActive = false; return; }
        // The comparison is strict: with threshold 14.0, a one-minute TPS of 13.9 turns lag mode
        // on, and exactly 14.0 leaves it off.
        lagModeActive = monitor.snapshot().tps1m < lagTpsThreshold;
    }

    private PerformanceMonitorModule monitor() {
        // Returns the module registered as "monitor" only when it is a PerformanceMonitorModule
        // and enabled; otherwise returns null.
        Object o = plugin.moduleManager().all().get("monitor");
        return (o instanceof PerformanceMonitorModule && ((PerformanceMonitorModule) o).isEnabled())
                ? (PerformanceMonitorModule) o : null;
    }

    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);

        blockEndermanGriefing = cfg.getBoolean("block_enderman_griefing", false);
        blockCreeperGriefing  = cfg.getBoolean("block_creeper_griefing", false);
        blockGhastGriefing    = cfg.getBoolean("block_ghast_griefing", false);
        blockZombieGriefing   = cfg.getBoolean("block_zombie_griefing", false);
        blockWitherGriefing   = cfg.getBoolean("block_wither_griefing", false);
        blockDragonGriefing   = cfg.getBoolean("block_dragon_griefing", false);

        customBlocked.clear();
        List<String> custom = cfg.getStringList("blocked_types");
        for (String s : custom) {
            // Names are uppercased to match enum constants, so "creeper" maps to CREEPER; unknown
            // names are logged and skipped.
            try { customBlocked.add(EntityType.valueOf(s.toUpperCase())); }
            catch (IllegalArgumentException e) {
                plugin.getLogger().warning("[MobGriefingOptimizer] Unknown type: " + s);
            }
        }

        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        lagAware = cfg.getBoolean("lag_aware.enabled", true);
        lagTpsThreshold = v.positiveDouble("lag_aware.tps_threshold",
                cfg.getDouble("lag_aware.tps_threshold", 14.0), 14.0);
        lagBlockAll = cfg.getBoolean("lag_aware.block_all", true);
        lagBlockTypes.clear();
        List<String> lagTypes = cfg.getStringList("lag_aware.blocked_types");
        for (String s : lagTypes) {
            // Unlike blocked_types, unknown names in this list are dropped without a warning.
            try { lagBlockTypes.add(EntityType.valueOf(s.toUpperCase())); }
            catch (IllegalArgumentException e) { /* ignore */ }
        }

        disabledWorlds.clear();
        List<String> worlds = cfg.getStringList("disabled_worlds");
        for (String w : worlds) if (w != null) disabledWorlds.add(w.toLowerCase());

        // Skip rules are rebuilt from the skip section on every read, so reload replaces them
        // entirely.
        skipRules = new EntitySkipRules(plugin);
        skipRules.readFrom(cfg.getConfigurationSection("skip"));

        // Lag mode restarts off after each read; the next poll decides it again under the new
        // threshold.
        lagModeActive = false;
    }
}
