package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * ItemBridge integration. Gates activation on plugin presence and exposes the
 * {@code exclude_custom_items} setting.
 */
public final class ItemBridgeIntegration extends AbstractIntegration {

    public static final String ID = "itembridge";

    private volatile boolean excludeCustomItems;

    public ItemBridgeIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "ItemBridge"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Read before the presence check, so the field is set even when enabling then fails.
        // Defaults to true.
        excludeCustomItems = getConfig().getBoolean("exclude_custom_items", true);
        Plugin target = plugin.getServer().getPluginManager().getPlugin("ItemBridge");
        // Throwing makes enabling fail when no plugin named "ItemBridge" is loaded.
        if (target == null) throw new Exception("ItemBridge plugin not found");
    }

    @Override
    protected void onDisable() throws Exception {}

    /** When true, callers should skip items identified by ItemBridge as "custom". */
    public boolean excludeCustomItems() { return excludeCustomItems; }
}
