/*
 * Reads one config flag and checks that the PremiumStaff plugin is loaded. The flag is exposed
 * through skipStaffModeEntities() for other code to act on.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

public final class PremiumStaffIntegration extends AbstractIntegration {

    public static final String ID = "premiumstaff";

    /**
     * The field starts false, but onEnable's config default is true, so a never-enabled instance
     * reports false.
     */
    private volatile boolean skipStaffModeEntities;

    public PremiumStaffIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "PremiumStaff"; }

    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // The flag is read before the presence check, so it keeps its configured value even when
        // the check throws. onDisable leaves it unchanged.
        skipStaffModeEntities = getConfig().getBoolean("skip_staff_mode_entities", true);
        Plugin p = plugin.getServer().getPluginManager().getPlugin("PremiumStaff");
        if (p == null) throw new Exception("PremiumStaff plugin not found");
    }

    @Override
    protected void onDisable() throws Exception { }

    public boolean skipStaffModeEntities() { return skipStaffModeEntities; }
}
