/*
 * Reads the protect_charged_entities flag (default true), requires a plugin named
 * "NaturallyCharged", and keeps a reference to it. The reference comes from a static getInstance
 * when available, and otherwise from the plugin object. Enabling and disabling are both logged,
 * and disabling drops the reference.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NaturallyChargedIntegration extends AbstractIntegration {

    public static final String ID = "naturallycharged";

    private Object naturallyChargedInstance;
    private volatile boolean protectChargedEntities = true;

    public NaturallyChargedIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "NaturallyCharged"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectChargedEntities = getConfig().getBoolean("protect_charged_entities", true);

        org.bukkit.plugin.Plugin ncPlugin = plugin.getServer().getPluginManager().getPlugin("NaturallyCharged");
        if (ncPlugin == null) throw new Exception("NaturallyCharged plugin not found");

        // Catching Throwable covers a missing class, a missing method and an exception from
        // getInstance; each falls back to the plugin object found above.
        try {
            Class<?> cls = Class.forName("io.github.mrblobman.nettles.NaturallyCharged");
            this.naturallyChargedInstance = cls.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {

            this.naturallyChargedInstance = ncPlugin;
        }

        // Logs the flag value so the active setting shows in the server log.
        plugin.getLogger().info("[PerformanceX] NaturallyCharged integration enabled (protectChargedEntities="
                + protectChargedEntities + ").");
    }

    @Override protected void onDisable() throws Exception {
        this.naturallyChargedInstance = null;
        plugin.getLogger().info("[PerformanceX] NaturallyCharged integration disabled.");
    }

    public boolean isProtectChargedEntities() { return protectChargedEntities; }
}
