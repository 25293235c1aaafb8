package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Detects FastChunkPregenerator; enabling fails when the plugin is absent.
 */
public final class FastChunkPregeneratorIntegration extends AbstractIntegration {
    public static final String ID = "fastchunkpregenerator";

    public FastChunkPregeneratorIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String pluginName() { return "FastChunkPregenerator"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The lookup uses the exact plugin name "FastChunkPregenerator".
        Plugin fcp = plugin.getServer().getPluginManager().getPlugin("FastChunkPregenerator");
        // Throwing makes enabling fail; this integration does nothing beyond that presence check.
        if (fcp == null) throw new Exception("FastChunkPregenerator not found");
    }

    @Override
    protected void onDisable() throws Exception {
    }
}
