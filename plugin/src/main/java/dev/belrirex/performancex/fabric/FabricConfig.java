package dev.belrirex.performancex.fabric;

import java.nio.file.Path;
import java.nio.file.Paths;

import dev.belrirex.performancex.core.config.PlatformYamlConfig;

/**
 * YAML config loader for the Fabric/Quilt platform.
 *
 * File I/O errors are caught and logged rather than thrown to the caller.
 *
 * Module-scoped configs live in:
 *   config/performancex/modules/<moduleId>.yml
 *   config/performancex/mod-integrations/<profileId>.yml
 */
public final class FabricConfig extends PlatformYamlConfig<FabricConfig> {

    public FabricConfig() {
        super(resolveConfigDir(), "/config.yml");
    }

    /** Internal constructor for scoped configs (module, mod-integration). */
    private FabricConfig(FabricConfig parent, Path yamlFile) {
        super(parent, yamlFile);
    }

    @Override
    protected FabricConfig scopedConfig(Path yamlFile) { return new FabricConfig(this, yamlFile); }

    // ── Setup ─────────────────────────────────────────────────────────────────

    private static Path resolveConfigDir() {
        // Resolve the loader's config directory reflectively, falling back to the working directory
        try {
            // Any reflective failure, such as the loader class missing, falls back to the relative
            // path config/performancex under the working directory.
            Class<?> loaderClass = Class.forName("net.fabricmc.loader.api.FabricLoader");
            Object loader = loaderClass.getMethod("getInstance").invoke(null);
            Path configDir = (Path) loaderClass.getMethod("getConfigDir").invoke(loader);
            return configDir.resolve("performancex");
        } catch (Throwable t) {
            LOGGER.warning("Could not resolve Fabric config directory via reflection, falling back to cwd: "
                    + t.getMessage());
            return Paths.get("config", "performancex");
        }
    }
}
