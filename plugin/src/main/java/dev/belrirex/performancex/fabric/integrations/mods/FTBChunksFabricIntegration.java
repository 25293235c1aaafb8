/*
 * Integration that first requires a class to be loadable, then reads whether entities in claimed
 * chunks are protected, and logs the result. The option comes from the integration config when the
 * base class supplies one, and otherwise from a dotted key in the config passed to the
 * constructor. Callers read the outcome through protectEntitiesInClaimedChunks.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class FTBChunksFabricIntegration extends AbstractFabricIntegration {
    public static final String ID = "ftbchunks";
    /**
     * Named java.util.logging logger shared by all instances; here it is used only for the enable
     * message.
     */
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Kept in addition to being passed to super, so the fallback lookup in tryEnable can read from
     * the full config.
     */
    private final FabricConfig config;
    private boolean protectEntitiesInClaimedChunks = true;

    public FTBChunksFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        // Runs first, so if the class is missing the method throws before the option is read or
        // the message is logged, and the flag stays true.
        Class.forName("dev.ftb.mods.ftbchunks.FTBChunks");
        FabricConfig ic = integrationConfig();
        // For example, with no integration config the key
        // integrations.ftbchunks.protect_entities_in_claimed_chunks is read instead; both paths
        // pass true as the default.
        protectEntitiesInClaimedChunks = ic != null
                ? ic.getBoolean("protect_entities_in_claimed_chunks", true)
                : config.getBoolean("integrations.ftbchunks.protect_entities_in_claimed_chunks", true);
        // Logged only after the class check has passed and the option has been settled.
        LOGGER.info("[PerformanceX] FTB Chunks integration enabled (protectEntitiesInClaimedChunks="
                + protectEntitiesInClaimedChunks + ")");
    }

    public boolean protectEntitiesInClaimedChunks() { return protectEntitiesInClaimedChunks; }
}
