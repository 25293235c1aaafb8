/*
 * Confirms the target mod's entity interface is loadable, then reads and logs one boolean that
 * other code reads through excludePolymerEntities(); tryEnable must run first for config to apply.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class PolymerFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "polymer";

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    /**
     * Remains true when the class probe throws, because tryEnable exits before this field is
     * assigned.
     */
    private boolean excludePolymerEntities = true;

    public PolymerFabricIntegration(final FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("eu.pb4.polymer.core.api.entity.PolymerEntity");
        final FabricConfig ic = integrationConfig();
        // The integration's own section is used when integrationConfig() returns one; otherwise
        // the shared config is read with the full dotted key, defaulting to true either way.
        this.excludePolymerEntities = ic != null
                ? ic.getBoolean("exclude_polymer_entities", true)
                : config.getBoolean("integrations.polymer.exclude_polymer_entities", true);
        LOGGER.info("[PerformanceX] Polymer integration enabled"
                + " (excludePolymerEntities=" + this.excludePolymerEntities + ")");
    }

    public boolean excludePolymerEntities() {
        return excludePolymerEntities;
    }
}
