package dev.belrirex.performancex.velocity;

import java.nio.file.Path;

import dev.belrirex.performancex.core.config.PlatformYamlConfig;

/**
 * YAML config loader for the Velocity platform: plugins/performancex/config.yml.
 *
 * File I/O errors are caught and logged rather than thrown to the caller. Module configs
 * (modules/<id>.yml) are read by {@link VelocityAbstractModule} from {@link #getDataDirectory()}.
 */
public final class VelocityConfig extends PlatformYamlConfig<VelocityConfig> {

    /**
     * The bundled default lives under velocity/ so that it does not clash with the other
     * platforms' config.yml in the same jar.
     */
    public VelocityConfig(Path dataDirectory) {
        super(dataDirectory, "/velocity/config.yml");
    }

    /** Internal constructor for scoped configs (module, mod-integration). */
    private VelocityConfig(VelocityConfig parent, Path yamlFile) {
        super(parent, yamlFile);
    }

    @Override
    protected VelocityConfig scopedConfig(Path yamlFile) { return new VelocityConfig(this, yamlFile); }

    public Path getDataDirectory() { return configDir; }
}
