/*
 * Reads one config flag and checks that the PortalGun plugin is loaded. The flag is exposed
 * through protectPortalEntities() for other code to act on.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PortalGunIntegration extends AbstractIntegration {

    public static final String ID = "portalgun";

    /**
     * The field starts false, but onEnable's config default is true, so the value seen before and
     * after enabling can differ.
     */
    private volatile boolean protectPortalEntities = false;

    public PortalGunIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PortalGun"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it keeps its configured value even when
        // the check throws. onDisable leaves it unchanged.
        protectPortalEntities = getConfig().getBoolean("protect_portal_entities", true);
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PortalGun");
        if (p == null) throw new Exception("PortalGun plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean protectPortalEntities() { return protectPortalEntities; }
}
