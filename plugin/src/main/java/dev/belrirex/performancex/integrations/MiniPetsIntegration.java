/*
 * Enables only when the server's plugin manager can find a plugin named MiniPets, and keeps no
 * reference to it.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * MiniPets integration.
 *
 * <p>Detects MiniPets on the server. Plugin presence tracked only.</p>
 */
public final class MiniPetsIntegration extends AbstractIntegration {

    public static final String ID = "minipets";

    public MiniPetsIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "MiniPets"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        final Plugin p = plugin.getServer().getPluginManager().getPlugin("MiniPets");
        // The lookup result is dropped after the null test; a missing plugin fails enabling.
        if (p == null) throw new Exception("MiniPets not found");
    }

    /**
     * Nothing was acquired, so nothing is released.
     */
    @Override
    protected void onDisable() throws Exception {
    }
}
