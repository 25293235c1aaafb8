/*
 * Enable checks that a plugin named MysteryBox is loaded and throws an Exception with a not-found
 * message if it is absent; no reference is kept, so disable is a no-op.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/** Detects MysteryBox. Detection only — no protection logic needed. */
public final class MysteryBoxIntegration extends AbstractIntegration {

    public static final String ID = "mysterybox";

    public MysteryBoxIntegration(PerformanceXPlugin plugin) { super(plugin); }

    /**
     * The same string is hard-coded again in the onEnable lookup, so both must change together.
     */
    @Override public String pluginName() { return "MysteryBox"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("MysteryBox");
        if (p == null) throw new Exception("MysteryBox not found");
    }

    @Override protected void onDisable() throws Exception { }
}
