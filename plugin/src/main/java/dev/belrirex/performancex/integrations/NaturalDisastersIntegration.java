/*
 * Reads a protection flag, requires a plugin named "NaturalDisasters", and stores a handle to it.
 * The handle comes from a static getInstance when that class resolves, and from the plugin object
 * otherwise. The flag, default true, is exposed through a getter, and disabling clears the handle.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class NaturalDisastersIntegration extends AbstractIntegration {

    public static final String ID = "naturaldisasters";

    private Object naturalDisastersInstance;
    private volatile boolean protectDisasterEntities = true;

    public NaturalDisastersIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "NaturalDisasters"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectDisasterEntities = getConfig().getBoolean("protect_disaster_entities", true);

        org.bukkit.plugin.Plugin ndPlugin = plugin.getServer().getPluginManager().getPlugin("NaturalDisasters");
        if (ndPlugin == null) throw new Exception("NaturalDisasters plugin not found");

        // Any failure to load the class or call getInstance falls back to the plugin object, so a
        // successful enable always leaves the handle non-null.
        try {
            Class<?> cls = Class.forName("com.github.matsgemmeke.battlegrounds.NaturalDisasters");
            this.naturalDisastersInstance = cls.getMethod("getInstance").invoke(null);
        } catch (Throwable t) {
            this.naturalDisastersInstance = ndPlugin;
        }

        plugin.getLogger().info("[PerformanceX] NaturalDisastersIntegration enabled.");
    }

    @Override protected void onDisable() throws Exception {
        this.naturalDisastersInstance = null;
        plugin.getLogger().info("[PerformanceX] NaturalDisastersIntegration disabled.");
    }

    public boolean isProtectDisasterEntities() { return protectDisasterEntities; }
}
