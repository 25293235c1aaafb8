/*
 * Recognition-only integration: a constant identifier, and a tryEnable that does nothing but
 * confirm a class is loadable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Addition | Recognition integration for Shulker Box Tooltip.
 *
 */
public final class ShulkerBoxTooltipFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "shulkerboxtooltipfab";

    public ShulkerBoxTooltipFabricIntegration(FabricConfig config) {
        super(config);
    }

    @Override 
    public String id() { 
        return ID; 
    }

    @Override
    public void tryEnable() throws Throwable {
        // The fully qualified name must match exactly; any mismatch makes the load throw
        // ClassNotFoundException, and enabling fails.
        Class.forName("mcp.mobius.shulkertooltip.ShulkerBoxTooltip"); 
    }
}
