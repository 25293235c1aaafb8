package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Bundled soft integration for Applied Energistics 2.
 *
 * <h3>What this class exposes</h3>
 *
 * - {@link #ENTITY_NAMESPACE} — the mod's entity namespace,
 * - {@code protectEntities()} — per-integration switch for protecting AE2 entities,
 * - {@code relaxHopperLimiterForAe2()} — whether the hopper limiter should be relaxed for AE2.
 */
public final class AppliedEnergisticsSpongeIntegration extends AbstractSpongeIntegration {

  public static final String ID = "applied-energistics-2";

  /** Mod namespace owning AE2 entities. */
  public static final String ENTITY_NAMESPACE = "ae2";

  /**
   * Both flags stay true until a successful tryEnable reads the config.
   */
  private boolean protectEntities = true;
  private boolean relaxHopperLimiterForAe2 = true;

  public AppliedEnergisticsSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public void tryEnable() throws Throwable {
    // Probe the AEItemKey storage-key class first, falling back to the legacy
    // appeng.api.AEApi entry point for older AE2 versions.
    try {
      // Only ClassNotFoundException falls back; if the legacy class is missing too, that exception
      // escapes and the integration stays unloaded.
      Class.forName("appeng.api.stacks.AEItemKey");
    } catch (ClassNotFoundException ignored) {
      Class.forName("appeng.api.AEApi");
    }
    // Config is read only after a probe succeeds, so a failed probe leaves both flags at their
    // previous values.
    SpongeConfig ic = integrationConfig();
    // No sub-config means the default of true.
    this.protectEntities = ic == null || ic.getBoolean("protect_entities", true);
    this.relaxHopperLimiterForAe2 = ic == null || ic.getBoolean("relax_hopper_limiter", true);
    LOGGER.info("[PerformanceX] Applied Energistics 2 integration active.");
  }

  public boolean protectEntities() {
    return protectEntities;
  }

  public boolean relaxHopperLimiterForAe2() {
    return relaxHopperLimiterForAe2;
  }
}
