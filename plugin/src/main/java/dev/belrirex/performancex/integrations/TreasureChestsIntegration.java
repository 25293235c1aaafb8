package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration with the TreasureChests plugin.
 *
 * <p>Exposes the {@code protect_treasure_entities} setting, which tells other
 * parts of the plugin whether TreasureChests entities should be protected.</p>
 */
public final class TreasureChestsIntegration extends AbstractIntegration {

    public static final String ID = "treasurechests";

    /** Whether TreasureChests entities should be protected. */
    private volatile boolean protectTreasureEntities;

    public TreasureChestsIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "TreasureChests";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // The setting is read before the presence check. It keeps its configured value, true by
        // default, even if enable then throws.
        protectTreasureEntities = getConfig().getBoolean("protect_treasure_entities", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin(pluginName());
        if (target == null) throw new Exception(pluginName() + " plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {
        // Nothing to tear down.
    }

    /** Returns {@code true} when TreasureChests entities should be protected. */
    public boolean protectTreasureEntities() {
        // This is false until onEnable runs. The field is volatile, so the value written in
        // onEnable is visible to callers on other threads.
        return protectTreasureEntities;
    }
}
