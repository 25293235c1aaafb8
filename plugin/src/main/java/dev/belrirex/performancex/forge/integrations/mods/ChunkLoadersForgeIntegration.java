/*
 * Tracks the chunkloaders integration and whether chunk loader tiles should be excluded. tryEnable
 * confirms that the mod class exists and then reads both switches from the integration section or
 * from the full dotted keys. disable clears both switches, and callers read them through isLoaded
 * and excludeChunkLoaderTiles.
 */
package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

public final class ChunkLoadersForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "chunkloaders";
    private final ForgeConfig config;
    private boolean loaded = false;
    /**
     * False until tryEnable succeeds and again after disable, so no tiles are excluded while the
     * integration is off.
     */
    private boolean excludeChunkLoaderTiles = false;

    public ChunkLoadersForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override public String id() { return ID; }
    @Override public String modId() { return "chunkloaders"; }

    /**
     * Both values come from config after the class lookup, so they are not set when
     * Class.forName throws. Missing keys mean true.
     */
    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        Class.forName("com.supermartijn642.chunkloaders.ChunkLoaders");
        loaded = ic != null ? ic.getBoolean("enabled", true) : config.getBoolean("integrations.chunkloaders.enabled", true);
        excludeChunkLoaderTiles = ic != null ? ic.getBoolean("exclude_chunk_loader_tiles", true) : config.getBoolean("integrations.chunkloaders.exclude_chunk_loader_tiles", true);
    }

    @Override
    public void disable() {
        super.disable();
        loaded = false;
        // Both switches are reset together, so exclusion never stays on after the integration is
        // disabled.
        excludeChunkLoaderTiles = false;
    }

    @Override public boolean isLoaded() { return loaded; }
    public boolean excludeChunkLoaderTiles() { return excludeChunkLoaderTiles; }
}
