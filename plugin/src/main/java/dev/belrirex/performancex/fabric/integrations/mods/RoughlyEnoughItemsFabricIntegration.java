/*
 * Reads one boolean setting in tryEnable, confirms the target by loading a class, and logs on
 * success. disable resets the flag to true, which is also its value before any enable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class RoughlyEnoughItemsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "roughlyenoughitems";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Root config, used for the full dotted key when integrationConfig() returns null.
     */
    private final FabricConfig config;

    private boolean excludeREIEntities = true;

    public RoughlyEnoughItemsFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = integrationConfig();
        // Looks up the short key in the per-integration section, or otherwise the full path in the
        // root config; both lookups default to true. The flag is assigned before the probe, so it
        // keeps the read value even if the probe throws.
        excludeREIEntities = ic != null 
            ? ic.getBoolean("exclude_rei_entities", true)
            : config.getBoolean("integrations.roughlyenoughitems.exclude_rei_entities", true);

        // Confirm REI server-side class is present
        Class.forName("me.shedaniel.rei.REIServerCore");
        LOGGER.info("[PerformanceX] Roughly Enough Items integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        excludeREIEntities = true;
    }

    public boolean excludeREIEntities() { return excludeREIEntities; }
}
