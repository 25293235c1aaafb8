/*
 * Enables only when the Dimension Travel entry class is on the classpath; it stores nothing.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DimensionTravelForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "dimensiontravel";

    /**
     * The config argument is discarded, since this integration reads no keys.
     */
    public DimensionTravelForgeIntegration(ForgeConfig config) { }

    @Override public String id() { return ID; }
    @Override public String modId() { return "dimensiontravel"; }
    /**
     * A failed class lookup is the only failure path of tryEnable.
     */
    @Override public void tryEnable() throws Throwable { Class.forName("com.dimensiontravel.DimensionTravel"); }
}
