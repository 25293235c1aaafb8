/*
 * Looks up the plugin named Anchor, the same name pluginName reports, and throws from onEnable
 * when it is missing. No field keeps the reference, so onDisable has nothing to undo.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

@SuppressWarnings("unused")
public final class AnchorIntegration extends AbstractIntegration {

    public static final String ID = "anchor";

    public AnchorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "Anchor";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin anchorPlugin = plugin.getServer().getPluginManager().getPlugin("Anchor");
        if (anchorPlugin == null) {
            throw new Exception("Anchor not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
