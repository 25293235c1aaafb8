/*
 * Resolves a handle to GadgetsMenu when enabled, trying its static getInstance accessor through
 * reflection and otherwise using the plugin object the server registered. It also caches the
 * exclude_gadget_entities setting for readers of isExcludeGadgetEntities(). onDisable clears the
 * handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * Integration for GadgetsMenu.
 *
 * <p>Resolves the GadgetsMenu instance via reflection, falling back to the Bukkit plugin
 * instance, and exposes the {@code exclude_gadget_entities} toggle.
 */
public final class GadgetsMenuIntegration extends AbstractIntegration {

    public static final String ID = "gadgetsmenu";

    private Object gadgetsMenuPlugin;

    /**
     * The field is volatile so other threads see the value set in onEnable. It defaults to true
     * until then.
     */
    private volatile boolean excludeGadgetEntities = true;

    public GadgetsMenuIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "GadgetsMenu";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Reading config first means the toggle reflects the config even if the presence check
        // below throws.
        excludeGadgetEntities = getConfig().getBoolean("exclude_gadget_entities", true);
        Plugin gmPlugin = plugin.getServer().getPluginManager().getPlugin("GadgetsMenu");
        if (gmPlugin == null) {
            throw new Exception("GadgetsMenu plugin not found");
        }
        try {
            // Any Throwable here, such as an absent class, an absent method or a failure inside
            // getInstance, makes the code fall back to the registered plugin object.
            gadgetsMenuPlugin = Class.forName("com.yapzhenyie.GadgetsMenu.GadgetsMenu")
                    .getMethod("getInstance")
                    .invoke(null);
        } catch (Throwable ignored) {
            gadgetsMenuPlugin = gmPlugin;
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Releases only the handle; the toggle keeps its last loaded value.
        gadgetsMenuPlugin = null;
    }

    public boolean isExcludeGadgetEntities() {
        return excludeGadgetEntities;
    }
}
