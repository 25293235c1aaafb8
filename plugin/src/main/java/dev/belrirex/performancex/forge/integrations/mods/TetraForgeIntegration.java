/*
 * Decides whether Tetra tile entities are left out of the throttler. tryEnable reads the skip
 * setting and then probes for Tetra's main class, and isTetraTile combines that setting with a
 * package-name check on each tile.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class TetraForgeIntegration extends AbstractForgeIntegration {

    public static final String ID = "tetra";

    private final ForgeConfig config;
    /**
     * Starts true, so isTetraTile can match even before tryEnable has run.
     */
    private boolean skipWorkbenchTilesFromThrottler = true;

    public TetraForgeIntegration(ForgeConfig config) { this.config = config; }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "tetra"; }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        // The section key wins and the flat integrations.tetra key is the fallback, both
        // defaulting to true. It is read before the probe, so it is set even when Tetra is absent.
        skipWorkbenchTilesFromThrottler = ic != null
                ? ic.getBoolean("skip_workbench_tiles_from_throttler", true)
                : config.getBoolean("integrations.tetra.skip_workbench_tiles_from_throttler", true);
        Class.forName("se.mickelus.tetra.TetraMod");
    }

    @Override
    public void disable() { super.disable(); }

    public boolean skipWorkbenchTilesFromThrottler() { return skipWorkbenchTilesFromThrottler; }

    /** Returns true if workbench skipping is enabled and this tile entity's class is in a Tetra package. */
    public boolean isTetraTile(Object tileEntity) {
        if (!skipWorkbenchTilesFromThrottler || tileEntity == null) return false;
        try {
            // Substring test: a class in se.mickelus.tetra.blocks matches, and so would any
            // package with tetra anywhere in its name.
            return tileEntity.getClass().getPackageName().contains("tetra");
        } catch (Throwable ignored) {
            return false;
        }
    }
}
