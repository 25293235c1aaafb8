/*
 * Checks at enable time that a plugin registered as "squaremap" is loaded. A missing plugin is
 * reported by throwing; nothing is stored, and the class otherwise only supplies its name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — confirms the {@code squaremap} plugin is present; applies no
 * optimization policy of its own.
 */
public final class SquaremapIntegration extends AbstractIntegration {
    public static final String ID = "squaremap";

    public SquaremapIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // This is the same lowercase string that onEnable passes to the plugin manager, so the
        // reported name matches the plugin that is checked.
        return "squaremap";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("squaremap");
        // The plugin manager returns null when no plugin has this exact name. Throwing is the only
        // failure signal, and the found instance is discarded.
        if (p == null) {
            throw new Exception("squaremap not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
