package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class SilkSpawnersProIntegration extends AbstractIntegration {

    public static final String ID = "silkspawnerspro";

    public SilkSpawnersProIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SilkSpawnersPro"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A presence check by registered name. The exception marks the enable as failed, and
        // nothing is stored, so onDisable is empty.
        Plugin p = plugin.getServer().getPluginManager().getPlugin("SilkSpawnersPro");
        if (p == null) throw new Exception("SilkSpawnersPro not found");
    }

    @Override protected void onDisable() throws Exception { }
}
