/*
 * Confirms the target mod is loadable, then reads and logs one boolean that other code reads
 * through handleScaledEntityCulling(); that value only reflects config once tryEnable has run.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

public final class PehkuiFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "pehkui";

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    /**
     * Starts as true; when the class probe throws, the assignment below never runs and true
     * remains.
     */
    private boolean handleScaledEntityCulling = true;

    public PehkuiFabricIntegration(final FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        Class.forName("virtuoel.pehkui.Pehkui");
        final FabricConfig ic = integrationConfig();
        // A non-null integration section supplies the value; otherwise the shared config is read
        // under its full dotted key, both with true as the default.
        this.handleScaledEntityCulling = ic != null
                ? ic.getBoolean("handle_scaled_entity_culling", true)
                : config.getBoolean("integrations.pehkui.handle_scaled_entity_culling", true);
        LOGGER.info("[PerformanceX] Pehkui integration enabled"
                + " (handleScaledEntityCulling=" + this.handleScaledEntityCulling + ")");
    }

    public boolean handleScaledEntityCulling() {
        return handleScaledEntityCulling;
    }
}
