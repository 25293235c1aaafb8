/*
 * Detects FTB Teams by loading its main class and exposes two ownership flags read from this
 * integration's config sub-tree, each true by default.
 */
package dev.belrirex.performancex.sponge.integrations.mods;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.AbstractSpongeIntegration;

/**
 * FTB Teams soft integration.
 *
 * <h3>What this exposes</h3>
 *
 * - {@code respectTeamOwnership()} — whether team ownership should be respected,
 * - {@code protectTeamEntities()} — whether team-owned entities are protected.
 */
public final class FTBTeamsSpongeIntegration extends AbstractSpongeIntegration {

  private boolean respectTeamOwnership = true;
  private boolean protectTeamEntities = true;

  public FTBTeamsSpongeIntegration(SpongeConfig config) {
    super(config);
  }

  @Override
  public String id() {
    return "ftbteams";
  }

  @Override
  public void tryEnable() throws Throwable {
    // Config is read before the probe, and disable is not overridden. Both flags therefore keep
    // their last-read values after a failed probe or a disable.
    final SpongeConfig ic = integrationConfig();
    this.respectTeamOwnership = ic != null ? ic.getBoolean("respect_team_ownership", true) : true;
    this.protectTeamEntities = ic != null ? ic.getBoolean("protect_team_entities", true) : true;

    // No class reference is kept; only success or the thrown ClassNotFoundException matters to the
    // caller.
    Class.forName("dev.ftb.mods.ftbteams.FTBTeams");
  }

  public boolean respectTeamOwnership() { return respectTeamOwnership; }
  public boolean protectTeamEntities() { return protectTeamEntities; }
}
