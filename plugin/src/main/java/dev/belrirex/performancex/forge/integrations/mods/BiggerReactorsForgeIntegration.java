/*
 * Exposes whether Bigger Reactors is active and whether its reactor tile entities should be
 * excluded: tryEnable probes the mod's class, then reads both flags, and disable sets both to
 * false.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

/** Bigger Reactors. */
public final class BiggerReactorsForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "biggerreactors";

    private final ForgeConfig config;
    private boolean loaded = false;

    /** Exclude reactor tile entities. */
    private boolean excludeReactorTiles = true;

    public BiggerReactorsForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "biggerreactors"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // A missing mod throws here, so neither flag is updated.
        Class.forName("net.roguelogic.biggerreactors.BiggerReactors");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.biggerreactors.enabled", true);
        // Defaults to true; although the field starts as true, disable leaves it false, so the
        // getter returns false until the next successful tryEnable.
        excludeReactorTiles = ic != null ? ic.getBoolean("exclude_reactor_tiles", true) : config.getBoolean("integrations.biggerreactors.exclude_reactor_tiles", true);
    }

    @Override public void disable() {
        super.disable();
        loaded = false;
        excludeReactorTiles = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean excludeReactorTiles() { return excludeReactorTiles; }
}
