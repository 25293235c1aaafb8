/*
 * Reads one chunk-generation flag from this integration's config and confirms that a plugin named
 * CustomGenerators is loaded. Enabling throws if that plugin is absent, and the getter returns the
 * cached flag.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class CustomGeneratorsIntegration extends AbstractIntegration {

    public static final String ID = "customgenerators";

    /**
     * Volatile so the value written during enable is visible to any reading thread. It is false
     * before enable, and the config read defaults to true.
     */
    private volatile boolean deferChunkGenOnLag;

    public CustomGeneratorsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "CustomGenerators"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the flag is already set even when enabling fails.
        deferChunkGenOnLag = getConfig().getBoolean("defer_chunk_gen_on_lag", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("CustomGenerators");
        if (target == null) throw new Exception("CustomGenerators plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean deferChunkGenOnLag() { return deferChunkGenOnLag; }
}
