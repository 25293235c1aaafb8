/*
 * Uses the id itemscroller for both id and modId, and enables only when Class.forName can load the
 * mod's main class. When it cannot, the ClassNotFoundException leaves tryEnable.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ItemScrollerForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "itemscroller";
    
    private final ForgeConfig config;

    public ItemScrollerForgeIntegration(ForgeConfig config) {
        this.config = config;
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String modId() {
        return "itemscroller";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("fi.dy.masa.itemscroller.ItemScroller");
    }
}
