package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * Bundled soft integration for Create.
 *
 * <h3>What this class exposes</h3>
 *
 * - {@link #ENTITY_NAMESPACE} — {@code "create"}, the mod's entity namespace.
 * - {@code protectContraptions()} — per-integration switch; turn off if you
 *   want Create entities to be treated like any other entity.
 */
public final class CreateSpongeIntegration extends AbstractSpongeIntegration {

  public static final String ID = "create";

  /** Mod namespace owning all Create entities. */
  public static final String ENTITY_NAMESPACE = "create";

  /**
   * True until a successful tryEnable reads the config.
   */
  private boolean protectContraptions = true;

  public CreateSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  public void tryEnable() throws Throwable {
    // A missing class throws here, before any config is read, and the flag keeps its previous
    // value.
    Class.forName("com.simibubi.create.Create");
    SpongeConfig ic = integrationConfig();
    // No sub-config means true, so only an explicit false turns protection off.
    this.protectContraptions = ic == null || ic.getBoolean("protect_contraptions", true);
    LOGGER.info("[PerformanceX] Create integration active (protect_contraptions="
        + this.protectContraptions + ").");
  }

  public boolean protectContraptions() {
    return protectContraptions;
  }
}
