package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import org.bukkit.plugin.Plugin;

/**
 * PermissionsEx integration. Reads the {@code defer_recalc_on_lag} setting (default
 * {@code true}) and exposes it through {@link #deferRecalcOnLag()}. Enabling fails when
 * PermissionsEx is not installed.
 */
public final class PermissionsExIntegration extends AbstractIntegration {

  /**
   * Internal id, distinct from the plugin name "PermissionsEx" used for the server lookup.
   */
  public static final String ID = "permissionsex";

  /**
   * volatile so readers on other threads see the value from the most recent enable.
   */
  private volatile boolean deferRecalcOnLag;

  public PermissionsExIntegration(PerformanceXPlugin plugin) {
    super(plugin);
  }

  @Override
  public String pluginName() {
    return "PermissionsEx";
  }

  @Override
  public String id() {
    return ID;
  }

  @Override
  protected void onEnable() throws Exception {
    // Read before the presence check, so the setting is updated even when enabling then fails. A
    // missing key means true.
    this.deferRecalcOnLag = getConfig().getBoolean("defer_recalc_on_lag", true);
    Plugin target = plugin.getServer().getPluginManager().getPlugin("PermissionsEx");
    if (target == null) {
      throw new Exception("PermissionsEx plugin not found");
    }
  }

  @Override
  protected void onDisable() throws Exception {}

  public boolean deferRecalcOnLag() {
    return deferRecalcOnLag;
  }
}
