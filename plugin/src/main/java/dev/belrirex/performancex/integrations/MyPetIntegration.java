/*
 * Detects MyPet by asking the server's plugin manager for a loaded plugin of that name during
 * enable, and throws when none exists; the found plugin is not stored, so there is nothing to
 * clear on disable.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Detects MyPet. Detection only — no protection logic needed. */
public final class MyPetIntegration extends AbstractIntegration {

    public static final String ID = "mypet";

    public MyPetIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MyPet"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("MyPet");
        if (p == null) throw new Exception("MyPet not found");
    }

    /**
     * Empty because onEnable keeps no reference.
     */
    @Override protected void onDisable() throws Exception { }
}
