package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class UltimateTimberIntegration extends AbstractIntegration {

    public static final String ID = "ultimatetimber";

    public UltimateTimberIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "UltimateTimber"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("UltimateTimber");
        if (p == null) throw new Exception("UltimateTimber not found");
    }

    @Override protected void onDisable() throws Exception {}
}
