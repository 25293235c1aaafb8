/*
 * Checks only that a plugin registered as "NexEngineV2" exists, and throws from onEnable
 * otherwise. This is separate from the plain NexEngine check. Disabling has nothing to release.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NexEngineV2Integration extends AbstractIntegration {

    public static final String ID = "nexenginev2";

    public NexEngineV2Integration(PerformanceXPlugin plugin) { super(plugin); }
    @Override public String pluginName() { return "NexEngineV2"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("NexEngineV2");
        if (p == null) throw new Exception("NexEngineV2 not found");
    }

    @Override protected void onDisable() throws Exception {}
}
