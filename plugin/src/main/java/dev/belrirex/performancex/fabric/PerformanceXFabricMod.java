/*
 * Entry point the Fabric loader calls through onInitialize. It logs a startup line, runs
 * FabricModuleManager.init(), and only then FabricCommandHandler.register().
 */
package dev.belrirex.performancex.fabric;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * PerformanceX — Fabric / Quilt {@link ModInitializer} entry point.
 */
public final class PerformanceXFabricMod implements ModInitializer {

    private static final Logger LOGGER = LogManager.getLogger("PerformanceX");

    @Override
    public void onInitialize() {
        LOGGER.info("[PerformanceX] Fabric/Quilt mod initialising.");

        FabricModuleManager.init();
        FabricCommandHandler.register();
    }
}
