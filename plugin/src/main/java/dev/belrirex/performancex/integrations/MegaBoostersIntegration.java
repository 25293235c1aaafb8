/*
 * Lets the MegaBoosters integration enable only when the server's plugin manager can find a plugin
 * by that name, and keeps no state beyond that check.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MegaBoosters integration.
 *
 * <p>Detects MegaBoosters on the server. Plugin presence tracked only.</p>
 */
public final class MegaBoostersIntegration extends AbstractIntegration {

    public static final String ID = "megaboosters";

    public MegaBoostersIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MegaBoosters"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MegaBoosters");
        // Throwing makes enabling fail when the plugin is absent; the found plugin is not kept.
        if (p == null) throw new Exception("MegaBoosters not found");
    }

    /**
     * Nothing to release, since enabling stores no reference.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
