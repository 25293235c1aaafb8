/*
 * Makes the ExecutableBlocks integration conditional on that plugin being loaded. Enabling looks
 * it up by name and throws if it is missing, and no state is kept.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ExecutableBlocks — enables only when the ExecutableBlocks plugin is present.
 */
public final class ExecutableBlocksIntegration extends AbstractIntegration {

    public static final String ID = "executableblocks";

    public ExecutableBlocksIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ExecutableBlocks"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("ExecutableBlocks");
        // A null lookup means no plugin by that exact name is loaded, so enable fails by throwing.
        if (p == null) {
            throw new Exception("ExecutableBlocks not found");
        }
    }

    @Override protected void onDisable() throws Exception {}
}
