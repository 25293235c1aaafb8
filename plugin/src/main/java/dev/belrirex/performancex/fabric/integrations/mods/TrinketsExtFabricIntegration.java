/*
 * Reads a protect_trinket_entities flag from this integration's config section, then checks that
 * the target API class loads; protectTrinketEntities() returns the flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * Trinkets Ext Fabric — API extension.
 */
public final class TrinketsExtFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "trinkets-ext";

    /**
     * False until tryEnable assigns it; volatile, so the written value is visible to other
     * threads.
     */
    private volatile boolean protectTrinketEntities = false;

    public TrinketsExtFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig cfg = integrationConfig();
        // Gives true when the section is null or lacks the key.
        this.protectTrinketEntities = cfg == null
            || cfg.getBoolean("protect_trinket_entities", true);
        // Runs after the flag is set, so the flag stays assigned even if this throws
        // ClassNotFoundException.
        Class.forName("dev.emi.trinkets.api.TrinketsApi");
    }

    public boolean protectTrinketEntities() { return protectTrinketEntities; }
}
