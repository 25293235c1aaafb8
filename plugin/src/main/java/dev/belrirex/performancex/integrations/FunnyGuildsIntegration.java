/*
 * Verifies during enable that FunnyGuilds is loaded, and throws an exception carrying a short
 * message when it is not. No config is read and no state survives the check, which leaves
 * onDisable empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class FunnyGuildsIntegration extends AbstractIntegration {

    public static final String ID = "funnyguilds";

    public FunnyGuildsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "FunnyGuilds";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup result is the only failure case handled here.
        Plugin target = plugin.getServer().getPluginManager().getPlugin("FunnyGuilds");
        if (target == null) {
            throw new Exception("FunnyGuilds not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
