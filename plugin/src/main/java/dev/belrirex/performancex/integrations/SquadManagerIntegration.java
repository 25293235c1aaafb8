package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/**
 * Soft-depend shim — advertises the {@code squadmanager} presence to other PerformanceX
 * modules but applies no optimization policy of its own.
 */
public final class SquadManagerIntegration extends AbstractIntegration {

    /**
     * Lowercase key for this integration. It is separate from the display name returned by
     * pluginName(), so the two can change independently.
     */
    public static final String ID = "squadmanager";

    public SquadManagerIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "SquadManager";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The lookup name must match the name SquadManager registers with the server. getPlugin
        // returns null otherwise, and the thrown exception marks enabling as failed.
        if (plugin.getServer().getPluginManager().getPlugin("SquadManager") == null) {
            throw new Exception("SquadManager not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // no-op
    }
}
