/*
 * Enabling only confirms that a plugin called "ScoreboardWrapper" is loaded, throwing an Exception
 * if it is absent; no state is held, so the disable hook is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ScoreboardWrapper support.
 */
public final class ScoreboardWrapperIntegration extends AbstractIntegration {

    /**
     * This id is separate from the literal that onEnable passes to getPlugin; that literal matches
     * pluginName() and must be changed alongside it.
     */
    public static final String ID = "scoreboardwrapper";

    public ScoreboardWrapperIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "ScoreboardWrapper"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin sw = plugin.getServer().getPluginManager().getPlugin("ScoreboardWrapper");
        if (sw == null) throw new Exception("ScoreboardWrapper not found");
    }

    @Override protected void onDisable() throws Exception {}
}
