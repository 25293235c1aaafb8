/*
 * Enables only when Class.forName loads the conduit class from the mod's common package, and
 * throws ClassNotFoundException otherwise; no settings are read.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ItemConduitForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "itemconduit";
    
    public ItemConduitForgeIntegration(ForgeConfig config) {}
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "itemconduit";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("com.enderio.conduits.common.ItemConduit");
    }
}
