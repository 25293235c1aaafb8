/*
 * Starts the plugin in onEnable by building its services in dependency order: platform detection,
 * then the scheduler and NMS adapter, config and messages, the chunk entity index, modules,
 * integrations and commands. It then enables the configured modules and publishes the instance
 * through the static PerformanceX accessor. onDisable tears these down in roughly reverse order,
 * guarding each step against null because enable may have stopped partway. The accessors hand the
 * shared services to modules and subcommands. The /px command is bound through plugin.yml when
 * possible, otherwise registered reflectively on the server's command map.
 */
package dev.belrirex.performancex;

import dev.belrirex.performancex.api.PerformanceX;
import dev.belrirex.performancex.commands.PerformanceXCommand;
import dev.belrirex.performancex.commands.sub.DebugSubcommand;
import dev.belrirex.performancex.commands.sub.DisableSubcommand;
import dev.belrirex.performancex.commands.sub.EnableSubcommand;
import dev.belrirex.performancex.commands.sub.HostingSubcommand;
import dev.belrirex.performancex.commands.sub.IntegrationsSubcommand;
import dev.belrirex.performancex.commands.sub.LogsSubcommand;
import dev.belrirex.performancex.commands.sub.ModulesSubcommand;
import dev.belrirex.performancex.commands.sub.ReloadSubcommand;
import dev.belrirex.performancex.commands.sub.TimerSubcommand;
import dev.belrirex.performancex.commands.sub.VersionSubcommand;
import dev.belrirex.performancex.core.config.ConfigManager;
import dev.belrirex.performancex.core.integration.IntegrationManager;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.core.metrics.MetricsBootstrap;
import dev.belrirex.performancex.core.module.ModuleManager;
import dev.belrirex.performancex.core.nms.NmsAdapter;
import dev.belrirex.performancex.core.nms.NmsAdapterFactory;
import dev.belrirex.performancex.core.perf.ChunkEntityIndex;
import dev.belrirex.performancex.core.scheduler.PlatformScheduler;
import dev.belrirex.performancex.core.scheduler.SchedulerFactory;
import dev.belrirex.performancex.core.version.VersionInfo;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public final class PerformanceXPlugin extends JavaPlugin {

    /**
     * Each field is assigned once in onEnable and stays null before that point, or if enable fails
     * earlier; the accessors return them unchecked, so a caller that runs before enable finishes
     * can get null.
     */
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
        // Taken before the banner, so the "Ready!" time covers every startup step, including
        // logging.
        long start = System.currentTimeMillis();

        // ── Bootstrap banner ──────────────────────────────────────────────
        getLogger().info("");
        getLogger().info("  PerformanceX v" + getDescription().getVersion());
        getLogger().info("  by Example Author | plugin-site.example");
        getLogger().info("  Discord: https://plugin-site.example/discord");
        getLogger().info("");

        // ── Core infrastructure ───────────────────────────────────────────
        // Must be first — the scheduler and NMS adapter depend on knowing the platform
        this.versionInfo = VersionInfo.detect();
        getLogger().info("Platform: " + versionInfo.describe());

        // Shared-hosting / container detection
        dev.belrirex.performancex.core.hosting.SharedHostingDetector hosting =
                dev.belrirex.performancex.core.hosting.SharedHostingDetector.get();
        // Shared hosting is tested before containerization, and the branches are exclusive, so a
        // containerized shared host gets only the warnings.
        if (hosting.isSharedHosting()) {
            getLogger().warning("Shared hosting detected! (" + hosting.detectionNotes() + ")");
            getLogger().warning("Effective resources: " + hosting.effectiveCpuCount()
                + " CPU core(s), " + hosting.effectiveMaxHeapMb() + " MB heap.");
            getLogger().warning("Run /px autoconfig to apply shared-hosting optimisations.");
        } else if (hosting.isContainerized()) {
            getLogger().info("Container detected (" + hosting.detectionNotes() + ")  "
                + hosting.effectiveCpuCount() + " effective CPU(s), "
                + hosting.effectiveMaxHeapMb() + " MB heap.");
        }

        // Both factories take versionInfo, which is why detection has to come first.
        this.scheduler   = SchedulerFactory.create(this, versionInfo);
        this.nmsAdapter  = NmsAdapterFactory.create(this, versionInfo);
        getLogger().info("NMS adapter: " + nmsAdapter.getClass().getSimpleName());

        // ── Config & messages ─────────────────────────────────────────────
        this.configManager = new ConfigManager(this);
        // Configs are loaded before MessageManager is built, since it is handed the ConfigManager.
        this.configManager.loadAll();

        this.messageManager = new MessageManager(this, configManager);

        // ── Performance infrastructure (created and enabled before modules) ─
        this.chunkEntityIndex = new ChunkEntityIndex(this);
        // The index is enabled before any module is registered or enabled.
        this.chunkEntityIndex.enable();

        // ── Modules ──────────────────────────────────────────────────────
        this.moduleManager = new ModuleManager(this);
        this.moduleManager.registerBuiltins();
        // The return value is discarded; the call is made so that each registered module's config
        // is loaded before enableConfigured runs further down.
        for (dev.belrirex.performancex.core.module.Module m : this.moduleManager.all().values()) {
            this.configManager.getModuleConfig(m.id());
        }
        // Also load the item-rarity module config.
        this.configManager.getModuleConfig("item-rarity");

        // ── Integrations ──────────────────────────────────────────────────
        this.integrationManager = new IntegrationManager(this);
        this.integrationManager.registerBuiltins();
        // Built-in integrations must be registered before discovery, or there is nothing for it to
        // enable.
        this.integrationManager.discoverAndEnable();
        int intCount = integrationManager.countEnabled();
        // The count line is logged only when at least one integration is active.
        if (intCount > 0) getLogger().info("Integrations: " + intCount + " active");

        // ── Commands ──────────────────────────────────────────────────────
        this.rootCommand = new PerformanceXCommand(this);
        // Registration order becomes the order of the dispatcher's LinkedHashMap, which sets the
        // tab-completion order and the order of the "Other" help section.
        this.rootCommand.register(new VersionSubcommand(this));
        this.rootCommand.register(new ReloadSubcommand(this));
        this.rootCommand.register(new EnableSubcommand(this));
        this.rootCommand.register(new DisableSubcommand(this));
        this.rootCommand.register(new TimerSubcommand(this));
        this.rootCommand.register(new ModulesSubcommand(this));
        this.rootCommand.register(new IntegrationsSubcommand(this));
        this.rootCommand.register(new DebugSubcommand(this));
        this.rootCommand.register(new LogsSubcommand(this));
        this.rootCommand.register(new HostingSubcommand(this));
        // Bound only after every subcommand is registered, so /px is never live with an empty
        // subcommand table.
        registerCommand(rootCommand);

        // ── Enable configured modules ─────────────────────────────────────
        this.moduleManager.enableConfigured();

        // ── Register API + metrics ────────────────────────────────────────
        PerformanceX.set(this);
        // Metrics start after the API instance is published, as the last startup step.
        new MetricsBootstrap(this).start();

        long elapsed = System.currentTimeMillis() - start;
        getLogger().info("");
        // Shows enabled over registered modules, for example "Modules: 7/12 enabled".
        getLogger().info("Modules: "
                + moduleManager.countEnabled() + "/" + moduleManager.all().size() + " enabled");
        getLogger().info("Ready! (" + elapsed + "ms)");
        getLogger().info("");
    }

    @Override
    public void onDisable() {
        // Modules are disabled first, while integrations, the index and the scheduler are still
        // live; scheduled tasks are cancelled last.
        if (moduleManager  != null) moduleManager.disableAll();
        if (integrationManager != null) integrationManager.disableAll();
        if (chunkEntityIndex   != null) chunkEntityIndex.disable();
        if (scheduler          != null) scheduler.cancelAll();
        // After this, PerformanceX.get() throws IllegalStateException and isAvailable() returns
        // false.
        PerformanceX.clear();
        getLogger().info("PerformanceX disabled. Goodbye!");
    }

    /**
     * Binds /px to the plugin.yml command. When that command is unavailable or
     * getCommand() throws, registers it through the server's CommandMap instead.
     */
    private void registerCommand(PerformanceXCommand root) {
        // Only UnsupportedOperationException falls through to dynamic registration; any other
        // exception from getCommand propagates out of onEnable.
        try {
            org.bukkit.command.PluginCommand cmd = getCommand("performancex");
            // getCommand returns null when plugin.yml does not declare "performancex", which also
            // leads to the CommandMap path.
            if (cmd != null) {
                cmd.setExecutor(root);
                cmd.setTabCompleter(root);
                return;
            }
        } catch (UnsupportedOperationException ignored) {
            // Fall through to dynamic registration
        }
        // Dynamic registration via the server's CommandMap
        try {
            // The bridge carries the aliases px and perfx and passes itself as the Command
            // argument, so the dispatcher works the same way on both registration paths.
            org.bukkit.command.Command bridge = new org.bukkit.command.Command("performancex",
                "PerformanceX root command.", "/performancex help",
                java.util.Arrays.asList("px", "perfx")) {
                @Override
                public boolean execute(org.bukkit.command.CommandSender sender, String label, String[] args) {
                    return root.onCommand(sender, this, label, args);
                }
                @Override
                public java.util.List<String> tabComplete(org.bukkit.command.CommandSender sender,
                                                          String alias, String[] args) {
                    java.util.List<String> r = root.onTabComplete(sender, this, alias, args);
                    // A null completion list from the dispatcher is replaced with an empty list.
                    return r != null ? r : java.util.Collections.<String>emptyList();
                }
            };
            // This permission applies only on the dynamic path; on the plugin.yml path the
            // permission comes from plugin.yml.
            bridge.setPermission("performancex.admin");
            // getCommandMap and register(String, Command) are looked up on the server's runtime
            // class. "performancex" is the fallback prefix, which also makes "/performancex:px"
            // work. Any failure is logged as severe and leaves /px unregistered, without stopping
            // startup.
            Object commandMap = getServer().getClass().getMethod("getCommandMap").invoke(getServer());
            commandMap.getClass().getMethod("register", String.class, org.bukkit.command.Command.class)
                    .invoke(commandMap, "performancex", bridge);
        } catch (Throwable t) {
            getLogger().severe("Failed to register /px command: " + t.getMessage());
        }
    }

    /**
     * Fires an outgoing webhook event if the WebhookModule is loaded and enabled.
     * No-op when the module is absent or disabled — safe to call from anywhere.
     */
    public void fireWebhook(String event, String... kv) {
        try {
            // The module is found by the id "webhooks"; the instanceof test covers both a missing
            // entry and one of another type. Anything thrown, including a null moduleManager
            // before enable, is swallowed.
            Object m = moduleManager.all().get("webhooks");
            if (m instanceof dev.belrirex.performancex.modules.webhooks.WebhookModule
                    && ((dev.belrirex.performancex.modules.webhooks.WebhookModule) m).isEnabled()) {
                ((dev.belrirex.performancex.modules.webhooks.WebhookModule) m).fire(event, kv);
            }
        } catch (Throwable ignored) {}
    }

    /** @return the underlying plugin jar file */
    public File pluginFile() {
        // JavaPlugin.getFile() is protected, so this exposes the jar to other classes.
        return getFile();
    }

    // ── Accessors ─────────────────────────────────────────────────────────

    public VersionInfo        versionInfo()       { return versionInfo; }
    public PlatformScheduler  scheduler()         { return scheduler; }
    public NmsAdapter         nmsAdapter()        { return nmsAdapter; }
    public ConfigManager      configManager()     { return configManager; }
    public MessageManager     messageManager()    { return messageManager; }
    public IntegrationManager integrationManager(){ return integrationManager; }
    public ModuleManager      moduleManager()     { return moduleManager; }
    public PerformanceXCommand rootCommand()      { return rootCommand; }
    /** Index of which chunks contain how many entities. */
    public ChunkEntityIndex   chunkEntityIndex()  { return chunkEntityIndex; }
}
