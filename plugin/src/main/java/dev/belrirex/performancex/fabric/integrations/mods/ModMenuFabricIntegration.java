/*
 * Checks for com.terraformersmc.modmenu.ModMenu and caches whether tasks are deferred on lag, read
 * from config when enabling and reset to true on disable.
 */
package dev.belrirex.performancex.fabric.integrations.mods;

import dev.belrirex.performancex.fabric.FabricConfig;
import dev.belrirex.performancex.fabric.integrations.AbstractFabricIntegration;

import java.util.logging.Logger;

/**
 * Optional Mod Menu integration.
 */
public final class ModMenuFabricIntegration extends AbstractFabricIntegration {

    public static final String ID = "modmenu";

    private static final Logger LOGGER = Logger.getLogger("PerformanceX");

    /**
     * Kept alongside the base class's copy so tryEnable can fall back to a full dotted key when
     * there is no integration config.
     */
    private final FabricConfig config;

    /**
     * Starts true and returns to true on disable, so readers see true before tryEnable and after
     * disable.
     */
    private boolean deferModMenuTasksOnLag = true;

    public ModMenuFabricIntegration(FabricConfig config) {
        super(config);
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public void tryEnable() throws Throwable {
        FabricConfig ic = this.integrationConfig();
        // Integration config present reads the short key; absent, reads
        // integrations.modmenu.defer_mod_menu_tasks_on_lag from the top-level config. Both default
        // to true.
        this.deferModMenuTasksOnLag = ic != null
                ? ic.getBoolean("defer_mod_menu_tasks_on_lag", true)
                : this.config.getBoolean("integrations.modmenu.defer_mod_menu_tasks_on_lag", true);
        Class.forName("com.terraformersmc.modmenu.ModMenu");
        // Logged only after Class.forName succeeds; a ClassNotFoundException skips it.
        LOGGER.info("[PerformanceX] Mod Menu integration enabled.");
    }

    @Override
    public void disable() {
        super.disable();
        // Runs after the base disable logic, restoring the default.
        this.deferModMenuTasksOnLag = true;
    }

    /**
     * Whether Mod Menu tasks should be deferred while the server is lagging.
     */
    public boolean deferModMenuTasksOnLag() {
        return deferModMenuTasksOnLag;
    }
}
