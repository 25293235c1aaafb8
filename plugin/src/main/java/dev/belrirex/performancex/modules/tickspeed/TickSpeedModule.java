/*
 * Applies per-world settings from the module config to Bukkit worlds: the random tick speed game
 * rule, view and simulation distance, and mob spawn limits. Each setting is read from
 * "worlds.<name>" first and falls back to "defaults"; a missing or non-integer value leaves that
 * setting untouched. The settings are applied to every loaded world on enable and on reload, and
 * to each world as it loads, through the WorldLoadEvent handler. Setters that a given server build
 * may lack are called by reflection, so a missing method is skipped quietly and any other failure
 * only logs a warning.
 */
package dev.belrirex.performancex.modules.tickspeed;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.modules.tickspeed.commands.TickSpeedSubcommand;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.world.WorldLoadEvent;

/**
 * Per-world tick speed and spawn-limit configuration.
 *
 * <p>This module applies game rules on enable and on reload, and
 * listens for {@link WorldLoadEvent} so that newly loaded worlds also pick
 * up the per-world values from the module config.
 */
public final class TickSpeedModule extends AbstractModule implements Listener {

    public static final String ID = "tick-speed";

    public TickSpeedModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Tick Speed"; }

    @Override
    protected void onEnable() throws Exception {
        // The listener is registered before the current worlds are handled, so no later world load
        // is missed.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        for (World w : Bukkit.getWorlds()) {
            applyTo(w);
        }
        if (plugin.rootCommand() != null) {
            // The subcommand is only added when the root command exists.
            plugin.rootCommand().register(new TickSpeedSubcommand(plugin));
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Removes the world-load handler, so worlds loaded after this point are no longer changed.
        HandlerList.unregisterAll(this);
        try {
            if (plugin.rootCommand() != null) {
                // Failures while unregistering are swallowed so that disabling still completes.
                plugin.rootCommand().unregister("tickspeed");
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void reload() {
        for (World w : Bukkit.getWorlds()) {
            applyTo(w);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldLoad(WorldLoadEvent event) {
        applyTo(event.getWorld());
    }

    private void applyTo(World world) {
        if (world == null) return;
        // The config is fetched on every call rather than stored in a field, so reload() applies
        // whatever the config manager returns at that moment.
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);

        ConfigurationSection global = cfg.getConfigurationSection("defaults");
        // A world with no section of its own leaves per as null, so only the values under
        // "defaults" apply.
        ConfigurationSection per = cfg.getConfigurationSection("worlds." + world.getName());

        Integer randomTickSpeed = pickInt(per, global, "random_tick_speed");
        if (randomTickSpeed != null) {
            try {
                world.setGameRule(GameRule.RANDOM_TICK_SPEED, randomTickSpeed);
            } catch (Throwable t) {
                plugin.getLogger().warning("Could not set random_tick_speed on "
                        + world.getName() + ": " + t);
            }
        }

        Integer viewDistance = pickInt(per, global, "view_distance");
        if (viewDistance != null) {
            // Not every server build has this setter, so it is looked up reflectively.
            tryReflect(world, "setViewDistance", int.class, viewDistance);
        }

        Integer simDistance = pickInt(per, global, "simulation_distance");
        if (simDistance != null) {
            tryReflect(world, "setSimulationDistance", int.class, simDistance);
        }

        applySpawnLimits(world, per, global);
    }

    private void applySpawnLimits(World world, ConfigurationSection per, ConfigurationSection global) {
        // Each key under "spawn_limits" is paired with the name of a World setter. Any key that is
        // not set is skipped, and the other keys are still applied.
        applyOneSpawnLimit(world, per, global, "monster",      "setMonsterSpawnLimit");
        applyOneSpawnLimit(world, per, global, "animal",       "setAnimalSpawnLimit");
        applyOneSpawnLimit(world, per, global, "ambient",      "setAmbientSpawnLimit");
        applyOneSpawnLimit(world, per, global, "water",        "setWaterAnimalSpawnLimit");
        applyOneSpawnLimit(world, per, global, "underground",  "setWaterUndergroundCreatureSpawnLimit");
        Integer axolotl = pickInt(per, global, "spawn_limits.axolotl");
        // Axolotl has no dedicated setter here, so its limit is set through the SpawnCategory
        // constant of that name.
        if (axolotl != null) trySpawnCategoryLimit(world, "AXOLOTL", axolotl);
    }

    private void trySpawnCategoryLimit(World world, String category, int value) {
        try {
            // SpawnCategory is loaded by name, so this class still loads on builds that do not
            // have it.
            Class<?> cat = Class.forName("org.bukkit.entity.SpawnCategory");
            Object c = cat.getField(category).get(null);
            world.getClass().getMethod("setSpawnLimit", cat, int.class).invoke(world, c, value);
        } catch (ClassNotFoundException | NoSuchFieldException | NoSuchMethodException ignored) {
            // Spawn category absent on this server build, that is fine.
        } catch (Throwable t) {
            plugin.getLogger().warning("setSpawnLimit(" + category + ", " + value + ") failed on "
                    + world.getName() + ": " + t);
        }
    }

    private void applyOneSpawnLimit(World world, ConfigurationSection per,
                                    ConfigurationSection global, String key, String setter) {
        Integer v = pickInt(per, global, "spawn_limits." + key);
        if (v == null) return;
        tryReflect(world, setter, int.class, v);
    }

    /**
     * If defaults.random_tick_speed is 3 and worlds.world_nether.random_tick_speed is 0, the
     * nether gets 0 and every other world gets 3. A value that is not an integer counts as unset.
     */
    private static Integer pickInt(ConfigurationSection per, ConfigurationSection global, String path) {
        if (per != null && per.isInt(path)) return per.getInt(path);
        if (global != null && global.isInt(path)) return global.getInt(path);
        return null;
    }

    private void tryReflect(World world, String name, Class<?> type, Object value) {
        try {
            // getMethod finds only public methods, looked up on the world's runtime class.
            Method m = world.getClass().getMethod(name, type);
            m.invoke(world, value);
        } catch (NoSuchMethodException ignored) {
            // Setter absent on this server build, that is fine.
        } catch (Throwable t) {
            // The warning names the setter, the value and the world, and the exception is not
            // rethrown.
            plugin.getLogger().warning(name + "(" + value + ") failed on " + world.getName() + ": " + t);
        }
    }
}
