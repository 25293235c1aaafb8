/*
 * Checks at enable time that the PlayerNotes plugin is loaded, and otherwise holds no state or
 * behaviour.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

public final class PlayerNotesIntegration extends AbstractIntegration {

    public static final String ID = "playernotes";

    public PlayerNotesIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PlayerNotes"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A missing plugin is reported by throwing, which leaves the outcome of enabling to
        // whoever calls onEnable.
        if (plugin.getServer().getPluginManager().getPlugin("PlayerNotes") == null) {
            throw new Exception("PlayerNotes not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {}
}
