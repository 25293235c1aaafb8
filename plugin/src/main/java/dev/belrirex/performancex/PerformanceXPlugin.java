/*
 * Boots and tears down the plugin. onEnable detects the platform and hosting environment, then
 * builds the scheduler, NMS adapter, config and message managers, chunk entity index, module and
 * integration registries and the root command, enables the configured modules, and publishes the
 * instance to the cross-plugin API. The fields hold these services for the accessors at the bottom
 * and stay null until onEnable assigns them. onDisable shuts the services down in roughly reverse
 * order, with null checks so that a startup that failed part way can still unload. Command
 * registration tries the plugin.yml entry first and falls back to a reflective command-map bridge.
 */
package dev.belrirex.performancex;

import dev.belrirex.performancex.commands.PerformanceXCommand;
import dev.belrirex.performancex.commands.sub.DebugSubcommand;
import dev.belrirex.performancex.commands.sub.DisableSubcommand;
import dev.belrirex.performancex.commands.sub.EnableSubcommand;
import dev.belrirex.performancex.commands.sub.HologramsSubcommand;
import dev.belrirex.performancex.commands.sub.HostingSubcommand;
import dev.belrirex.performancex.commands.sub.IntegrationsSubcommand;
import dev.belrirex.performancex.commands.sub.LogsSubcommand;
import dev.belrirex.performancex.commands.sub.ModulesSubcommand;
import dev.belrirex.performancex.commands.sub.ReloadSubcommand;
import dev.belrirex.performancex.commands.sub.TimerSubcommand;
import dev.belrirex.performancex.commands.sub.VersionSubcommand;
import dev.belrirex.performancex.core.config.ConfigManager;
import dev.belrirex.performancex.core.hosting.SharedHostingDetector;
import dev.belrirex.performancex.core.integration.IntegrationManager;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.core.module.ModuleManager;
import dev.belrirex.performancex.core.nms.NmsAdapter;
import dev.belrirex.performancex.core.nms.NmsAdapterFactory;
import dev.belrirex.performancex.core.perf.ChunkEntityIndex;
import dev.belrirex.performancex.core.scheduler.PlatformScheduler;
import dev.belrirex.performancex.core.scheduler.SchedulerFactory;
import dev.belrirex.performancex.core.version.VersionInfo;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * PerformanceX main entry point.
 *
 * <p>Coordinates the plugin lifecycle and exposes service accessors.
 */
public final class PerformanceXPlugin extends JavaPlugin {

  private VersionInfo versionInfo;
  private PlatformScheduler scheduler;
  private NmsAdapter nmsAdapter;
  private ConfigManager configManager;
  private MessageManager messageManager;
  private IntegrationManager integrationManager;
  private ChunkEntityIndex chunkEntityIndex;
  private ModuleManager moduleManager;
  private PerformanceXCommand rootCommand;

  @Override
  public void onEnable() {
    // Start time for the "Ready!" line, measured across the whole enable sequence.
    long t0 = System.currentTimeMillis();
    getLogger().info("");
    getLogger().info("  PerformanceX v" + getDescription().getVersion());
    getLogger().info("  by ExampleDev | dev-site.example");
    getLogger().info("  Discord: https://dev-site.example/discord");
    getLogger().info("");

    // Detect platform first.
    versionInfo = VersionInfo.detect();
    // versionInfo must exist before the scheduler and NMS factories run, because both take it as
    // input.
    getLogger().info("Platform: " + versionInfo.describe());

    // Hosting detection — warn about shared-hosting or container resource limits.
    SharedHostingDetector hosting = SharedHostingDetector.get();
    // The shared-hosting branch wins over the container branch, so a host that is both gets only
    // the warnings and the autoconfig hint.
    if (hosting.isSharedHosting()) {
      getLogger().warning("Shared hosting detected! (" + hosting.detectionNotes() + ")");
      getLogger().warning("Effective resources: " + hosting.effectiveCpuCount()
          + " CPU core(s), " + hosting.effectiveMaxHeapMb() + " MB heap.");
      getLogger().warning("Run /px autoconfig to apply shared-hosting optimisations.");
    } else if (hosting.isContainerized()) {
      getLogger().info("Container detected (" + hosting.detectionNotes() + ") " +
          " " + hosting.effectiveCpuCount() + " effective CPU(s), "
          + hosting.effectiveMaxHeapMb() + " MB heap.");
    }

    // Core infrastructure.
    scheduler = SchedulerFactory.create(this, versionInfo);
    nmsAdapter = NmsAdapterFactory.create(this, versionInfo);
    getLogger().info("NMS adapter: " + nmsAdapter.getClass().getSimpleName());

    // loadAll runs before the MessageManager is built, because MessageManager is given the loaded
    // ConfigManager.
    configManager = new ConfigManager(this);
    configManager.loadAll();
    messageManager = new MessageManager(this, configManager);

    // Chunk entity index.
    chunkEntityIndex = new ChunkEntityIndex(this);
    // The index is enabled before any module is registered or enabled.
    chunkEntityIndex.enable();

    // Module registry.
    moduleManager = new ModuleManager(this);
    // Built-in modules must be registered here so the config pre-load loop below and
    // enableConfigured can see them.
    moduleManager.registerBuiltins();

    // Pre-load every module's config.
    for (dev.belrirex.performancex.core.module.Module m : moduleManager.all().values()) {
      // Called only for its loading side effect; the returned config is discarded. Each module's
      // config is then in place before enableConfigured reads it.
      configManager.getModuleConfig(m.id());
    }
    // The item-rarity config is not tied to a registered module; load it too.
    configManager.getModuleConfig("item-rarity");

    // Integrations.
    integrationManager = new IntegrationManager(this);
    integrationManager.registerBuiltins();
    // discoverAndEnable works on the integrations registered by registerBuiltins, so the two calls
    // must stay in this order.
    integrationManager.discoverAndEnable();
    int intCount = integrationManager.countEnabled();
    if (intCount > 0) {
      getLogger().info("Integrations: " + intCount + " active");
    }

    // Root command and subcommands.
    rootCommand = new PerformanceXCommand(this);
    // All subcommands are registered before registerCommand hands the root to the server, so the
    // executor is complete before the first command can reach it.
    rootCommand.register(new VersionSubcommand(this));
    rootCommand.register(new ReloadSubcommand(this));
    rootCommand.register(new EnableSubcommand(this));
    rootCommand.register(new DisableSubcommand(this));
    rootCommand.register(new TimerSubcommand(this));
    rootCommand.register(new ModulesSubcommand(this));
    rootCommand.register(new IntegrationsSubcommand(this));
    rootCommand.register(new DebugSubcommand(this));
    rootCommand.register(new LogsSubcommand(this));
    rootCommand.register(new HostingSubcommand(this));
    rootCommand.register(new HologramsSubcommand(this));
    registerCommand(rootCommand);

    // Enable all modules whose configs say they should be on.
    moduleManager.enableConfigured();

    // Cross-plugin API.
    dev.belrirex.performancex.api.PerformanceX.set(this);

    // Usage metrics.
    new dev.belrirex.performancex.core.metrics.MetricsBootstrap(this).start();

    // Includes config loading, module enabling and metrics start-up, but nothing logged after this
    // line.
    long elapsed = System.currentTimeMillis() - t0;
    getLogger().info("");
    getLogger().info("Modules: " + moduleManager.countEnabled()
        + "/" + moduleManager.all().size() + " enabled");
    getLogger().info("Ready! (" + elapsed + "ms)");
    getLogger().info("");
  }

  @Override
  public void onDisable() {
    // Modules go down first, then integrations, the chunk index and finally the scheduler's tasks.
    // A null field means onEnable never reached that step.
    if (moduleManager != null) {
      moduleManager.disableAll();
    }
    if (integrationManager != null) {
      integrationManager.disableAll();
    }
    if (chunkEntityIndex != null) chunkEntityIndex.disable();
    if (scheduler != null) {
      scheduler.cancelAll();
    }
    // Clears the API handle so other plugins stop getting this instance after shutdown.
    dev.belrirex.performancex.api.PerformanceX.clear();
    getLogger().info("PerformanceX disabled. Goodbye!");
  }

  /**
   * Binds the root command as executor and tab completer. If plugin.yml does not declare
   * "performancex", getCommand returns null; if getCommand throws UnsupportedOperationException,
   * control also falls through to the reflective registration.
   */
  private void registerCommand(PerformanceXCommand root) {
    try {
      PluginCommand cmd = getCommand("performancex");
      if (cmd != null) {
        cmd.setExecutor(root);
        cmd.setTabCompleter(root);
        return;
      }
    } catch (UnsupportedOperationException ignored) {
      // getCommand is unsupported here; fall back to the command map below.
    }
    try {
      // Bridge command with the aliases px and perfx. It forwards execution and tab completion to
      // the root, passing itself as the Command argument.
      Command bridge = new org.bukkit.command.Command(
          "performancex",
          "PerformanceX root command.",
          "/performancex help",
          java.util.Arrays.asList("px", "perfx")) {
        @Override
        public boolean execute(CommandSender sender, String label, String[] args) {
          return root.onCommand(sender, this, label, args);
        }

        @Override
        public java.util.List<String> tabComplete(CommandSender sender,
                                                  String alias,
                                                  String[] args) {
          java.util.List<String> result = root.onTabComplete(sender, this, alias, args);
          // Bukkit expects a non-null list, so a null from the root becomes an empty list.
          return result != null ? result : java.util.Collections.emptyList();
        }
      };
      // With the fallback path, this is where the command gets its performancex.admin permission.
      bridge.setPermission("performancex.admin");
      // getCommandMap is looked up on the runtime server class, so the call compiles without that
      // method on the API type. register treats "performancex" as the fallback prefix, which makes
      // the command reachable as performancex:performancex as well.
      Object commandMap = getServer().getClass().getMethod("getCommandMap").invoke(getServer());
      commandMap.getClass()
          .getMethod("register", String.class, Command.class)
          .invoke(commandMap, "performancex", bridge);
    } catch (Throwable t) {
      // Any failure, reflective or otherwise, is only logged; enabling continues without the /px
      // command.
      getLogger().severe("Failed to register /px command: " + t.getMessage());
    }
  }

  /* -------------------------------------------------------------------------
   * Webhook helpers — convenient call sites elsewhere in core / modules.
   * No-op when the webhook module is not enabled or not present.
   * ----------------------------------------------------------------------- */

  /** Dispatch a webhook event by name; pass {@code key, value} pairs as varargs. */
  public void fireWebhook(String event, String... kv) {
    // Example: fireWebhook("x", "k1", "v1") hands the pair array unchanged to WebhookModule.fire.
    // Every Throwable is swallowed, including a NullPointerException when moduleManager is still
    // null before onEnable.
    try {
      Object m = moduleManager.all().get("webhooks");
      // instanceof is false for null, so a missing "webhooks" entry or a different type makes the
      // call a no-op, just like a disabled module.
      if (m instanceof dev.belrirex.performancex.modules.webhooks.WebhookModule
          && ((dev.belrirex.performancex.modules.webhooks.WebhookModule) m).isEnabled()) {
        ((dev.belrirex.performancex.modules.webhooks.WebhookModule) m).fire(event, kv);
      }
    } catch (Throwable ignored) {
      // Webhook failures are ignored.
    }
  }

  /**
   * Exposes JavaPlugin's protected getFile to other classes.
   */
  public java.io.File pluginFile() {
    return getFile();
  }

  /**
   * These accessors return null until onEnable has reached the assignment of each field.
   */
  public VersionInfo versionInfo() {
    return versionInfo;
  }

  public PlatformScheduler scheduler() {
    return scheduler;
  }

  public NmsAdapter nmsAdapter() {
    return nmsAdapter;
  }

  public ConfigManager configManager() {
    return configManager;
  }

  public MessageManager messageManager() {
    return messageManager;
  }

  public IntegrationManager integrationManager() {
    return integrationManager;
  }

  public ModuleManager moduleManager() {
    return moduleManager;
  }

  public PerformanceXCommand rootCommand() {
    return rootCommand;
  }

  public ChunkEntityIndex chunkEntityIndex() { return chunkEntityIndex; }
}
