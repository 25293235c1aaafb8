/*
 * Tests at enable time whether a plugin named MythicEnchantsPlus is loaded, and fails with an
 * exception when it is not; it reads no configuration and holds no state.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Detects MythicEnchantsPlus. Detection only — no protection logic needed. */
public final class MythicEnchantsPlusIntegration extends AbstractIntegration {

    public static final String ID = "mythicenchantsplus";

    public MythicEnchantsPlusIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MythicEnchantsPlus"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // This plugin name repeats the one in pluginName(); if the two differ, detection fails
        // even with the plugin installed.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("MythicEnchantsPlus");
        if (p == null) throw new Exception("MythicEnchantsPlus not found");
    }

    @Override protected void onDisable() throws Exception { }
}
