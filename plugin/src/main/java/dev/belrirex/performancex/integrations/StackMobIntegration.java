/*
 * Checks at enable time that a plugin registered as "StackMob" is loaded, and throws if it is not.
 * No state is kept; the rest of the class only reports a fixed name and id.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Soft-depend shim — confirms the {@code StackMob} plugin is present; applies no
 * optimization policy of its own.
 */
public final class StackMobIntegration extends AbstractIntegration {

    public static final String ID = "stackmob";

    public StackMobIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        // This matches the lookup string in onEnable, so the advertised name and the checked
        // plugin stay the same.
        return "StackMob";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("StackMob");
        // A null lookup result is the only failure case. The plugin reference is dropped, and
        // onDisable has nothing to undo.
        if (p == null) {
            throw new Exception("StackMob not found");
        }
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
