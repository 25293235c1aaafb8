package dev.belrirex.performancex.sponge.integrations;

import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.integrations.mods.AppliedEnergisticsSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.BotaniaSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.CCTweakedSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.CobblemonSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.CreateSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.DraconicEvolutionSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.EnderIOSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.FTBChunksSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.FTBQuestsSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.FTBTeamsSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.FarmersDelightSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.GriefDefenderSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.ImmersiveEngineeringSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.IndustrialForegoingSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.IronChestsSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.JEISpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.JourneyMapSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.LuckPermsSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.MekanismSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.NucleusSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.RefinedStorageSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.SophisticatedBackpacksSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.SparkSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.StorageDrawersSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.SupplementariesSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.ThermalExpansionSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.TinkersConstructSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.WaystonesSpongeIntegration;
import dev.belrirex.performancex.sponge.integrations.mods.XaerosMapSpongeIntegration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Detects which soft-integrations are active on the server and exposes their flags to the
 * module system.
 *
 * The {@link #as(String, Class)} method returns a typed integration only when it is loaded and of
 * the requested type.
 */
public final class SpongeIntegrationManager {

  /**
   * Same logger name as the base class, so manager and integration messages share one logger.
   */
  private static final Logger LOGGER = Logger.getLogger("PerformanceX/Integrations");

  private final SpongeConfig config;

  /** Keeps registration order, which is also the enable order. */
  private final Map<String, AbstractSpongeIntegration> integrations = new LinkedHashMap<>();

  public SpongeIntegrationManager(SpongeConfig config) {
    this.config = config;
  }

  /** Adds an integration to the registry. Must be called before {@link #discoverAndEnable()}. */
  public void register(AbstractSpongeIntegration integration) {
    // A second integration with the same id replaces the first but keeps the first one's slot in
    // the enable order.
    this.integrations.put(integration.id(), integration);
  }

  /** Wires the built-in integration set. Add a line here when a new mod integration lands. */
  private void registerBuiltins() {
    // Each integration is built with the root config; its own sub-tree is only attached later by
    // initConfig.
    register(new LuckPermsSpongeIntegration(config));
    register(new NucleusSpongeIntegration(config));
    register(new GriefDefenderSpongeIntegration(config));
    register(new SparkSpongeIntegration(config));

    register(new FTBChunksSpongeIntegration(config));
    register(new FTBQuestsSpongeIntegration(config));
    register(new FTBTeamsSpongeIntegration(config));
    register(new WaystonesSpongeIntegration(config));
    register(new CobblemonSpongeIntegration(config));

    register(new BotaniaSpongeIntegration(config));
    register(new TinkersConstructSpongeIntegration(config));
    register(new CCTweakedSpongeIntegration(config));
    register(new DraconicEvolutionSpongeIntegration(config));
    register(new FarmersDelightSpongeIntegration(config));
    register(new SophisticatedBackpacksSpongeIntegration(config));

    register(new CreateSpongeIntegration(config));
    register(new MekanismSpongeIntegration(config));
    register(new AppliedEnergisticsSpongeIntegration(config));
    register(new ImmersiveEngineeringSpongeIntegration(config));
    register(new EnderIOSpongeIntegration(config));
    register(new IndustrialForegoingSpongeIntegration(config));
    register(new RefinedStorageSpongeIntegration(config));
    register(new StorageDrawersSpongeIntegration(config));
    register(new ThermalExpansionSpongeIntegration(config));
    register(new IronChestsSpongeIntegration(config));
    register(new SupplementariesSpongeIntegration(config));

    register(new JEISpongeIntegration(config));
    register(new JourneyMapSpongeIntegration(config));
    register(new XaerosMapSpongeIntegration(config));
  }

  /**
   * Iterates every registered integration, calls {@code tryEnable}, and logs the result. If a
   * specific integration's {@code enabled} config is explicitly false the load is skipped without
   * attempting the class-path probe.
   */
  public void discoverAndEnable() {
    // Builtins are added only to an empty registry; any register() call made beforehand means none
    // of them are added.
    if (integrations.isEmpty()) {
      registerBuiltins();
    }

    // Controls info messages only; load failures are always logged as warnings.
    final boolean log = this.config.getBoolean("integrations.log_on_activate", true);
    final List<String> disabled = this.config.getStringList("integrations.disabled");

    for (AbstractSpongeIntegration integration : this.integrations.values()) {
      // Exact, case-sensitive id match. A listed integration is skipped before initConfig, so no
      // sub-config is wired and no probe runs.
      if (disabled.contains(integration.id())) {
        if (log) LOGGER.info("Integration disabled by config: " + integration.id());
        continue;
      }
      try {
        // Inside the try so a config lookup failure is logged and skipped like a failed probe,
        // without stopping the loop.
        integration.initConfig(this.config);

        // Check "enabled" flag in the integration's own config section.
        final SpongeConfig intCfg = integration.integrationConfig();
        // A missing sub-config counts as enabled; only an explicit false skips the probe.
        if (intCfg != null && !intCfg.getBoolean("enabled", true)) {
          if (log) LOGGER.info("Integration disabled by its config: " + integration.id());
          continue;
        }

        // This path calls tryEnable directly, not enable(). A throw leaves loaded as it was; it is
        // only ever set to true here.
        integration.tryEnable();
        integration.loaded = true;
        if (log) LOGGER.info("Integration active: " + integration.id());
      } catch (Throwable t) {
        // Catching Throwable also covers linkage errors thrown by class probes, so one bad
        // integration never blocks the rest.
        LOGGER.warning("Integration failed to load: " + integration.id() + " — " + t.getMessage());
      }
    }
  }

  /** Disable every active integration and reset internal flags. Safe to call multiple times. */
  public void disableAll() {
    // disable() clears loaded and the config view but keeps the registration, so discoverAndEnable
    // can run again.
    for (AbstractSpongeIntegration integration : this.integrations.values()) {
      integration.disable();
    }
  }

  /** True when the named integration is registered AND its underlying mod was detected. */
  public boolean has(String id) {
    // Unknown ids return false rather than throwing.
    AbstractSpongeIntegration i = this.integrations.get(id);
    return i != null && i.isLoaded();
  }

  /**
   * Returns the typed integration, or null if not loaded. Defensive cast avoids ClassCastException
   * when an ID is registered with a different type.
   */
  public <T extends AbstractSpongeIntegration> T as(String id, Class<T> type) {
    AbstractSpongeIntegration i = this.integrations.get(id);
    // isInstance is false for null, so an unknown id returns null without a NullPointerException.
    return type.isInstance(i) && i.isLoaded() ? type.cast(i) : null;
  }

  public Map<String, AbstractSpongeIntegration> all() {
    // Read-only view that still reflects integrations registered later.
    return Collections.unmodifiableMap(this.integrations);
  }

  public int countEnabled() {
    int n = 0;
    // Counts loaded integrations at the time of the call; a skipped or failed one is not counted.
    for (AbstractSpongeIntegration i : this.integrations.values()) if (i.isLoaded()) n++;
    return n;
  }
}
