/*
 * Confirms the permissions API class is loadable, then reads one bypass flag, logs it, and exposes
 * it through a getter. The integration's own section is preferred; otherwise a dotted key on the
 * shared config is read, with both defaulting to true.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * LuckPerms integration: provides a config-gated permission-based bypass toggle.
 */
public final class LuckPermsFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "luckperms";
    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    private final FabricConfig config;
    private boolean permissionBasedBypass = true;

    public LuckPermsFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        // The class check runs first, so if it throws, the flag keeps its prior value and nothing
        // is logged.
        Class.forName("net.luckperms.api.LuckPerms");
        FabricConfig integrationCfg = integrationConfig();
        // A section missing the key gives true rather than consulting the global key.
        permissionBasedBypass = integrationCfg != null
                ? integrationCfg.getBoolean("permission_based_bypass", true)
                : config.getBoolean("integrations.luckperms.permission_based_bypass", true);
        LOGGER.info("[PerformanceX] LuckPerms integration enabled (permissionBasedBypass=" + permissionBasedBypass + ")");
    }

    public boolean permissionBasedBypass() {
        return permissionBasedBypass;
    }
}
