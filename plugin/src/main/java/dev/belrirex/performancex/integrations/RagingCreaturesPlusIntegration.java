/*
 * Checks on enable that a server plugin named RagingCreaturesPlus is loaded and reads one setting,
 * protect_raging_bosses, which other code reads back through protectRagingBosses(); disabling does
 * nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class RagingCreaturesPlusIntegration extends AbstractIntegration {

    public static final String ID = "ragingcreaturesplus";

    /**
     * Volatile, so a value written in onEnable is seen by any thread that later calls the
     * accessor.
     */
    private volatile boolean protectRagingBosses;

    public RagingCreaturesPlusIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "RagingCreaturesPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is set even when the check below throws; an
        // absent key gives true.
        this.protectRagingBosses = getConfig().getBoolean("protect_raging_bosses", true);
        final Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception("RagingCreaturesPlus plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean protectRagingBosses() {
        return protectRagingBosses;
    }
}
