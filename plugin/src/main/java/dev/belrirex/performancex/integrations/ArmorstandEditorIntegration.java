/*
 * Ties the integration framework to the ArmorstandEditor plugin. It reports its name and id, and
 * enabling only checks that a plugin named ArmorstandEditor is loaded. It holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class ArmorstandEditorIntegration extends AbstractIntegration {

    public static final String ID = "armorstandeditor";

    public ArmorstandEditorIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "ArmorstandEditor";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means ArmorstandEditor is not loaded, so enabling ends with an exception.
        final Plugin ae = plugin.getServer().getPluginManager().getPlugin("ArmorstandEditor");
        if (ae == null) throw new Exception("ArmorstandEditor not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
