/*
 * Integration that reads whether sieve tiles are excluded and then checks for a class to decide
 * whether enabling succeeds. The flag is volatile, so threads calling excludeSieveTiles see the
 * value stored by tryEnable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

public final class ExNihiloSeqFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "ex_nihilo_sequentia";

    /**
     * Reads false until tryEnable has run; after that it holds the configured value.
     */
    private volatile boolean excludeSieveTiles = false;

    public ExNihiloSeqFabricIntegration(FabricConfig config) { super(config); }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // Becomes true when there is no integration config, and true is also the default passed
        // for the key. This runs before the class lookup, so the value stays set even if the class
        // is missing.
        excludeSieveTiles = ic != null ? ic.getBoolean("exclude_sieve_tiles", true) : true;
        Class.forName("exnihilosequentia.ExNihiloSequentia");
    }

    /** Whether sieve tiles are excluded. */
    public boolean excludeSieveTiles() { return excludeSieveTiles; }
}
