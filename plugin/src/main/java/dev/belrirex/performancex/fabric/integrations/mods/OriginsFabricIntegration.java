/*
 * Confirms the target mod is loadable, then reads and logs one boolean that other code queries
 * through protectOriginAbilityEntities(); that value only reflects config after tryEnable has run.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class OriginsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "origins";

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    /**
     * True by default; when the class probe throws, tryEnable stops before the assignment, so the
     * field keeps true.
     */
    private boolean protectOriginAbilityEntities = true;

    public OriginsFabricIntegration(final FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("io.github.apace100.origins.Origins");
        final FabricConfig ic = integrationConfig();
        // The integration's own section wins when integrationConfig() returns one; otherwise the
        // full dotted key in the shared config is read, and both paths default to true.
        this.protectOriginAbilityEntities = ic != null
                ? ic.getBoolean("protect_origin_ability_entities", true)
                : config.getBoolean("integrations.origins.protect_origin_ability_entities", true);
        LOGGER.info("[PerformanceX] Origins integration enabled"
                + " (protectOriginAbilityEntities=" + this.protectOriginAbilityEntities + ")");
    }

    public boolean protectOriginAbilityEntities() {
        return protectOriginAbilityEntities;
    }
}
