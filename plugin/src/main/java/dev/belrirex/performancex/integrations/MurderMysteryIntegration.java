/*
 * Checks at enable time that a plugin loaded under the exact name MurderMystery is present, and
 * throws an exception if it is not; no state is kept, so disabling does nothing.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Detects MurderMystery. Detection only — no protection logic needed. */
public final class MurderMysteryIntegration extends AbstractIntegration {

    public static final String ID = "murdermystery";

    public MurderMysteryIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MurderMystery"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Bukkit's getPlugin returns null when nothing is loaded under this name, and the next
        // line turns that into a failed onEnable.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("MurderMystery");
        if (p == null) throw new Exception("MurderMystery not found");
    }

    @Override protected void onDisable() throws Exception { }
}
