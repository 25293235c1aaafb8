package dev.belrirex.performancex.forge.legacy;

import java.nio.file.Path;

import dev.belrirex.performancex.core.config.PlatformYamlConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * YAML config loader for the legacy Forge (MinecraftForge) platform.
 *
 * File I/O errors are caught and logged rather than thrown to the caller.
 *
 * Module-scoped configs live in:
 *   config/performancex/modules/<moduleId>.yml
 *   config/performancex/mod-integrations/<profileId>.yml
 */
public final class LegacyForgeConfig extends PlatformYamlConfig<LegacyForgeConfig> {

    public LegacyForgeConfig() {
        super(FMLPaths.CONFIGDIR.get().resolve(PerformanceXLegacyForgeMod.MOD_ID), "/config.yml");
    }

    /** Internal constructor for scoped configs (module, mod-integration). */
    private LegacyForgeConfig(LegacyForgeConfig parent, Path yamlFile) {
        super(parent, yamlFile);
    }

    @Override
    protected LegacyForgeConfig scopedConfig(Path yamlFile) { return new LegacyForgeConfig(this, yamlFile); }
}
