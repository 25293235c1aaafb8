/*
 * Keeps a single config-driven flag about hook projectiles and insists that GrapplingHook is
 * loaded during onEnable. onDisable leaves the flag as it is.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

// GrapplingHook — exposes whether hook projectiles are protected.
public final class GrapplingHookIntegration extends AbstractIntegration {

    public static final String ID = "grapplinghook";

    /**
     * Starts as Java's default false and changes only when onEnable runs. volatile publishes the
     * update across threads.
     */
    private volatile boolean protectHookProjectiles;

    public GrapplingHookIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "GrapplingHook"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the lookup, so the config value is applied even when the enable fails on the
        // next line.
        this.protectHookProjectiles = getConfig().getBoolean("protect_hook_projectiles", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("GrapplingHook");
        if (target == null) throw new Exception("GrapplingHook plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { /* nothing to release */ }

    /**
     * The value comes from the config key, defaulting to true when it is missing, and is false if
     * onEnable never ran.
     */
    public boolean protectHookProjectiles() { return protectHookProjectiles; }
}
