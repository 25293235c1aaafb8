package dev.belrirex.performancex.forge;

import java.nio.file.Path;

import dev.belrirex.performancex.core.config.PlatformYamlConfig;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * YAML config loader for the NeoForge platform.
 *
 * File I/O errors are caught and logged rather than thrown to the caller.
 *
 * Module-scoped configs live in:
 *   config/performancex/modules/<moduleId>.yml
 *   config/performancex/mod-integrations/<profileId>.yml
 */
public final class ForgeConfig extends PlatformYamlConfig<ForgeConfig> {

    public ForgeConfig(ModContainer container) {
        super(FMLPaths.CONFIGDIR.get().resolve(container.getModId()), "/config.yml");
    }

    /** Internal constructor for scoped configs (module, mod-integration). */
    private ForgeConfig(ForgeConfig parent, Path yamlFile) {
        super(parent, yamlFile);
    }

    @Override
    protected ForgeConfig scopedConfig(Path yamlFile) { return new ForgeConfig(this, yamlFile); }
}
