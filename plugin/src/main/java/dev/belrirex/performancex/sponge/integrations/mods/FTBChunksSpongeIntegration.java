/*
 * Detects FTB Chunks by loading its main class. Once the class is found, it reads from this
 * integration's config sub-tree whether force-loaded chunks should be skipped, defaulting to true
 * when the key is unset or no config is wired.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Bundled soft integration for FTB Chunks.
 *
 * <h3>What this class exposes</h3>
 *
 * - {@code skipForceLoadedChunks()} — whether force-loaded chunks should be skipped by
 *   chunk-related modules.
 */
public final class FTBChunksSpongeIntegration extends AbstractSpongeIntegration {

  public static final String ID = "ftbchunks";

  private boolean skipForceLoadedChunks = true;

  public FTBChunksSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public void tryEnable() throws Throwable {
    // The probe runs first. If it throws ClassNotFoundException, the flag keeps its prior value
    // and the exception reaches the caller, which logs it and leaves the integration unloaded.
    Class.forName("dev.ftb.mods.ftbchunks.FTBChunks");
    SpongeConfig ic = integrationConfig();
    this.skipForceLoadedChunks = ic == null || ic.getBoolean("skip_force_loaded_chunks", true);
    LOGGER.info("[PerformanceX] FTB Chunks integration active (skipForceLoadedChunks="
        + this.skipForceLoadedChunks + ").");
  }

  public boolean skipForceLoadedChunks() {
    return skipForceLoadedChunks;
  }
}
