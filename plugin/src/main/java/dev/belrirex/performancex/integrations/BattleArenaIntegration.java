/*
 * Connects PerformanceX to the BattleArena plugin. onEnable reads two protection flags from this
 * integration's config and requires BattleArena to be loaded. It then keeps a handle found by
 * reflection, or the Plugin object if that lookup fails. onDisable drops the handle, and the flags
 * stay readable through the two getters.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the BattleArena plugin.
 *
 * Config keys:
 *   arena_entity_always_protected:   (bool)  default: true
 *   protect_spectator_area:          (bool)  default: false
 */
public final class BattleArenaIntegration extends AbstractIntegration {

    public static final String ID = "battlearena";

    /** Reflected BattleArena singleton, or the plugin instance if the accessor is unavailable. */
    private Object battleArenaInstance;

    /**
     * volatile so values written in onEnable are visible to threads that later call the getters.
     * The initializers apply only until onEnable runs.
     */
    private volatile boolean arenaEntityAlwaysProtected = true;

    private volatile boolean protectSpectatorArea = false;

    public BattleArenaIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BattleArena"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flags are read before the plugin check, so they are updated even when enabling then
        // throws because BattleArena is missing.
        arenaEntityAlwaysProtected = getConfig().getBoolean("arena_entity_always_protected", true);
        protectSpectatorArea       = getConfig().getBoolean("protect_spectator_area", false);

        Plugin baPlugin = plugin.getServer().getPluginManager().getPlugin("BattleArena");
        if (baPlugin == null) throw new Exception("BattleArena plugin not found");

        // Any Throwable from the lookup selects the Plugin fallback, including a missing class or
        // method. If getInstance itself returns null, the field is left null.
        try {
            // BattleArena exposes a static accessor via its main class
            battleArenaInstance = Class.forName("com.mc_atlas.battlearena.BattleArena")
                    .getMethod("getInstance").invoke(null);
        } catch (Throwable ignored) {
            // Fall back to the plugin instance itself
            battleArenaInstance = baPlugin;
        }

        plugin.getLogger()
                .info("[PerformanceX] BattleArena integration enabled "
                        + "(arenaEntityAlwaysProtected="
                        + arenaEntityAlwaysProtected
                        + ", protectSpectatorArea=" + protectSpectatorArea + ").");
    }

    @Override
    protected void onDisable() throws Exception {
        battleArenaInstance = null;
        plugin.getLogger().info("[PerformanceX] BattleArena integration disabled.");
    }

    public boolean isArenaEntityAlwaysProtected() { return arenaEntityAlwaysProtected; }
    public boolean isProtectSpectatorArea()       { return protectSpectatorArea; }
}
