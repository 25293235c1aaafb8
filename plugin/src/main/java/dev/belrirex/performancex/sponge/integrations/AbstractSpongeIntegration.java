package dev.belrirex.performancex.sponge.integrations;

import dev.belrirex.performancex.sponge.SpongeConfig;

import java.util.logging.Logger;

/**
 * Base class for every soft integration in the Sponge module.
 *
 * <h3>Pattern</h3>
 *
 * - {@link #loaded} is {@code volatile},
 * - some helper API (entity-awareness queries, protection checks, Class-based
 * dispatch hooks) is wrapped in try/catch that swallows any
 * {@link Throwable} and returns a safe default — only the
 * {@link #tryEnable()} call site logs the failure.
 *
 * <h3>Config convention</h3>
 *
 * Each integration owns a config sub-tree keyed by its {@link #id()}:
 *
 * <ul>
 *   <li>{@code enabled} — master toggle. Enabled by default; set to false to disable.
 *   <li>{@code modules.<moduleName>} — per-module granularity.
 * </ul>
 */
public abstract class AbstractSpongeIntegration {

  protected static final Logger LOGGER = Logger.getLogger("PerformanceX/Integrations");

  /** Loaded iff tryEnable() returned without throwing on the last attempt. Always volatile. */
  protected volatile boolean loaded = false;

  /** Sub-config view for this integration; null until {@link #initConfig} or after disable. */
  private SpongeConfig integrationCfg;

  /**
   * The config argument is not stored here, so integrationConfig() returns null until initConfig
   * runs.
   */
  protected AbstractSpongeIntegration(SpongeConfig config) {}

  /** Stable, short ID used as the integration's config key. */
  public abstract String id();

  /**
   * Static probe — typically {@code Class.forName("com.pkg.Mod")}. If this throws, the failure is
   * logged and the integration stays unloaded.
   */
  public abstract void tryEnable() throws Throwable;

  /**
   * Runs tryEnable under a try/catch and wires the config sub-tree. Always catches Throwable so a
   * failing probe leaves the integration in a clean, unloaded state.
   */
  public void enable(SpongeConfig rootConfig) {
    // The sub-config is wired before the probe so tryEnable can read its own settings through
    // integrationConfig().
    initConfig(rootConfig);
    try {
      tryEnable();
      this.loaded = true;
    } catch (Throwable t) {
      // getMessage() can be null, in which case the line ends in "null"; only the message is
      // logged, not the stack trace.
      LOGGER.warning("Integration failed to load: " + id() + " — " + t.getMessage());
      this.loaded = false;
    }
  }

  public void disable() {
    this.loaded = false;
    this.integrationCfg = null;
  }

  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Replaces any earlier view. rootConfig must be non-null, or this throws before tryEnable runs.
   */
  public void initConfig(SpongeConfig rootConfig) {
    this.integrationCfg = rootConfig.modIntegrationConfig(id());
  }

  /** Returns the integration's own config sub-tree, or null if it has not been initialised. */
  protected SpongeConfig integrationConfig() {
    return integrationCfg;
  }

  /**
   * Checks the per-module flag {@code modules.<moduleName>}. Defaults to true when unset or when
   * no config is wired.
   */
  public boolean isProtectedInModule(String moduleName) {
    // A single read keeps the null check and the lookup on the same reference if disable() clears
    // the field meanwhile.
    SpongeConfig ic = this.integrationCfg;
    if (ic == null) return true;
    return ic.getBoolean("modules." + moduleName, true);
  }

  /**
   * Convenience for {@link #tryEnable()}: returns true iff the named plugin is present in the
   * Sponge plugin manager. Returns false if the lookup fails for any reason (e.g. no Sponge API).
   */
  protected static boolean isSpongePluginPresent(String pluginId) {
    try {
      // Reflection lets this class load without the Sponge API; a missing class or method, or a
      // non-Boolean result, ends in the catch and yields false.
      Class<?> spongeClass = Class.forName("org.spongepowered.api.Sponge");
      Object pluginManager = spongeClass.getMethod("pluginManager").invoke(null);
      Object optional =
          pluginManager.getClass().getMethod("plugin", String.class).invoke(pluginManager, pluginId);
      return ((Boolean) optional.getClass().getMethod("isPresent").invoke(optional)).booleanValue();
    } catch (Throwable ignored) {
      return false;
    }
  }
}
