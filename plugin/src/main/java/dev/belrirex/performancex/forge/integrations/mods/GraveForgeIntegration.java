/*
 * Marks one mod integration loaded when a sentinel class resolves, and unloaded on disable. No
 * config is read, so class presence alone decides the flag.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class GraveForgeIntegration extends AbstractForgeIntegration {

    /**
     * Fully qualified class name that tryEnable loads to detect the mod.
     */
    private static final String SENTINEL = "org.maxgamer.graves.Graves";

    public GraveForgeIntegration(final ForgeConfig config) { }

    @Override
    public String id() {
        // Returned as a literal. modId returns the same string.
        return "gravemod";
    }

    @Override
    public String modId() {
        return "gravemod";
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName(SENTINEL);
        // Sets the loaded field inherited from the base class, reached only when the probe above
        // did not throw.
        this.loaded = true;
    }

    @Override
    public void disable() {
        // Clears only the inherited loaded flag.
        this.loaded = false;
    }

}
