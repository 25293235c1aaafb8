package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * PerformanceX — Alloy Forgery (Fabric) integration.
 *
 * <p>Reads whether Alloy Furnace tiles should be excluded (default
 * {@code true}).</p>
 */
public final class AlloyForgeryFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "alloy_forgery";

    /**
     * Reads false until tryEnable runs.
     */
    private volatile boolean excludeAlloyFurnaceTiles = false;

    public AlloyForgeryFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // No section means true, matching the key default.
        excludeAlloyFurnaceTiles = ic != null
                ? ic.getBoolean("exclude_alloy_furnace_tiles", true) : true;
        // Probed after the flag is read, so the flag is set even when the mod is absent and loaded
        // stays false.
        Class.forName("com.glisco.alloy_forgery.AlloyForgery");
    }

    /**
     * @return {@code true} when Alloy Furnace tiles should be excluded.
     */
    public boolean excludeAlloyFurnaceTiles() { return excludeAlloyFurnaceTiles; }
}
