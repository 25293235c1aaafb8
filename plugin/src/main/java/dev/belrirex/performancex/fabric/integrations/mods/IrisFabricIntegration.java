/*
 * Loads one boolean from configuration on enable, checks that the target mod's entry class exists,
 * and exposes the value through a getter. The per-integration section takes priority; without one,
 * a dotted key on the shared config is read, and disable resets the value to true.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Compatibility bridge for Iris shader pass behavior.
 */
public final class IrisFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "iris";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    /**
     * Defaults to true before enable and again after disable.
     */
    private boolean excludeShaderPassEntities = true;

    public IrisFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig integrationCfg = integrationConfig();
        // Both branches default to true when the key is missing, so only an explicit false turns
        // exclusion off.
        excludeShaderPassEntities = integrationCfg != null
                ? integrationCfg.getBoolean("exclude_shader_pass_entities", true)
                : config.getBoolean("integrations.iris.exclude_shader_pass_entities", true);

        Class.forName("net.irisshaders.iris.Iris");
        LOGGER.info("[PerformanceX] Iris Shaders integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        excludeShaderPassEntities = true;
    }

    public boolean excludeShaderPassEntities() {
        return excludeShaderPassEntities;
    }
}
