/*
 * Links the id "combattag" to a plugin called CombatTag, checking on enable that it is loaded;
 * nothing is stored and the disable hook is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CombatTagIntegration extends AbstractIntegration {

    public static final String ID = "combattag";

    public CombatTagIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "CombatTag";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin with this name is loaded, so onEnable throws.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CombatTag");
        if (p == null) {
            throw new Exception("CombatTag not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }

}
