/*
 * Reads an exclude_machine_tiles flag from this integration's config section, then confirms the
 * target mod's main class loads; excludeMachineTiles() reports the flag.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

/**
 * TechReborn Fabric — Custom machines.
 */
public final class TechReborn2FabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "techreborn";

    /**
     * False until tryEnable runs; volatile, so a value written there is seen by other threads.
     */
    private volatile boolean excludeMachineTiles = false;

    public TechReborn2FabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig cfg = integrationConfig();
        // A null section gives true, as does a missing key.
        this.excludeMachineTiles = cfg == null
            || cfg.getBoolean("exclude_machine_tiles", true);
        // Runs after the flag is set, so the flag keeps its value even when this throws.
        Class.forName("techreborn.TechReborn");
    }

    public boolean excludeMachineTiles() { return excludeMachineTiles; }
}
