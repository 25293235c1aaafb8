/*
 * Enables when the Dimensional Edges entry class loads and keeps no settings or state.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class DimensionalEdgesForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "dimensionaledges";
    /**
     * The supplied config is not stored.
     */
    public DimensionalEdgesForgeIntegration(ForgeConfig config) {}

    @Override public String id() { return ID; }
    @Override public String modId() { return "dimensionaledges"; }
    /**
     * ClassNotFoundException from this lookup is how tryEnable reports that the mod is absent.
     */
    @Override public void tryEnable() throws Throwable { Class.forName("com.dimensionaledges.DimensionalEdges"); }
}
