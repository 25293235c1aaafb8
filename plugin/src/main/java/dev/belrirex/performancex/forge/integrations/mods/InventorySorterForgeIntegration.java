/*
 * Uses the id inventorysorter_forge for both id and modId, and enables only when the mod's main
 * class loads, throwing ClassNotFoundException when it does not.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class InventorySorterForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "inventorysorter_forge";
    
    public InventorySorterForgeIntegration(ForgeConfig config) {}
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "inventorysorter_forge";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("cpw.mods.inventorysorter.InventorySorter");
    }
}
