/*
 * Presence check for CustomArmor: onEnable does one lookup by name and throws if it finds nothing,
 * and onDisable is empty because nothing is held.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomArmorIntegration extends AbstractIntegration {

    public static final String ID = "customarmor";

    public CustomArmorIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomArmor"; }
    @Override public String id() { return ID; }

    @Override protected void onEnable() throws Exception {
        // Uses a literal equal to pluginName(), so both must change together.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("CustomArmor");
        if (p == null) throw new Exception("CustomArmor not found");
    }

    @Override protected void onDisable() throws Exception {}
}
