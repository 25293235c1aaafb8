/*
 * Confirms at enable time that a plugin named MusicalMinecart is loaded and fails with an
 * exception when it is missing; it holds no fields beyond its ID, so onDisable is empty.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

/** Detects MusicalMinecart. Detection only — no protection logic needed. */
public final class MusicalMinecartIntegration extends AbstractIntegration {

    public static final String ID = "musicalminecart";

    public MusicalMinecartIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MusicalMinecart"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // A null lookup means no plugin of that name is loaded.
        if (plugin.getServer().getPluginManager().getPlugin("MusicalMinecart") == null)
            throw new Exception("MusicalMinecart not found");
    }

    @Override protected void onDisable() throws Exception { }
}
