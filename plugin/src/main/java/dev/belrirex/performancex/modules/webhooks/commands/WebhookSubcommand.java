/*
 * Handles the webhook subcommand. execute first looks up the "webhooks" entry in the module
 * manager and stops with an error unless it is an enabled WebhookModule. It then dispatches on the
 * lower-cased first argument to one handler per action. The info and list paths and endpoint-ID
 * completion read the endpoint map straight from the module's YAML configuration rather than from
 * the module object. test hands the module to an async task, and reload goes back through the
 * module manager. A fixed event-name array feeds both the events listing and completion of the
 * test argument, and the only state kept is the plugin reference.
 */
package dev.belrirex.performancex.modules.webhooks.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.webhooks.WebhookModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * {@code /px webhook} — inspect and test configured webhook endpoints.
 *
 * <p>Subcommands:</p>
 * <ul>
 *   <li>{@code info}     — overview: server name, rate-limit, retry settings, TPS thresholds</li>
 *   <li>{@code list}     — all endpoints from {@code modules/webhooks.yml} with enabled status</li>
 *   <li>{@code test <event>} — fire a test payload to all matching endpoints</li>
 *   <li>{@code enable <id>} — info only; points the user to the YAML config</li>
 *   <li>{@code disable <id>} — info only</li>
 *   <li>{@code events}   — list every supported event name</li>
 *   <li>{@code reload}   — hot-reload the module config</li>
 *   <li>{@code help}     — show available sub-commands</li>
 * </ul>
 *
 * <p>The module is retrieved from the plugin's module manager;
 * if the module is disabled or missing, every sub-command replies with the disabled message.</p>
 */
public final class WebhookSubcommand implements Subcommand {

    /** All supported event names, used for /px webhook events and tab completion. */
    private static final String[] ALL_EVENTS = {
            "server_start", "server_stop", "player_join", "player_quit",
            "player_death", "first_join", "last_quit",
            "tps_drop", "tps_recover",
            "lag_action", "lag_machine",
            "item_clear", "mob_clear",
            "backup_start", "backup_complete", "backup_failed",
            "pregen_start", "pregen_complete", "pregen_pause",
            "restart_warning", "restart",
            "disk_io_throttled", "disk_io_resumed",
            "ram_gc_threshold", "ram_alert", "ram_gc_scheduled",
            "cpu_high", "plugin_auto_disabled", "server_hang",
            "mythicmobs_boss_spawn", "mythicmobs_boss_death"
    };

    /**
     * Source of the module manager, config manager and scheduler; the handlers reach those
     * services through it on each call, so nothing is cached between invocations.
     */
    private final PerformanceXPlugin plugin;

    /** Constructs the subcommand, holding a reference to the plugin instance. */
    public WebhookSubcommand(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    /** {@inheritDoc} */
    @Override
    public String name() {
        return "webhook";
    }

    /** {@inheritDoc} */
    @Override
    public String permission() {
        return "performancex.command.webhook";
    }

    /** {@inheritDoc} */
    @Override
    public String usage() {
        return "webhook <info|list|test <event>|enable <id>|disable <id>|events|reload|help>";
    }

    // ── Execution ─────────────────────────────────────────────────────────────

    /** {@inheritDoc} */
    @Override
    public void execute(CommandSender sender, String[] args) {
        // The lookup result is typed as Object; the pattern match on the next line both casts it
        // and treats an absent entry the same as a disabled module, since null is never an
        // instance of WebhookModule.
        Object raw = plugin.moduleManager().all().get("webhooks");
        if (!(raw instanceof WebhookModule module) || !module.isEnabled()) {
            Msg.err(sender, "Webhooks is not enabled. Check config.yml.");
            return;
        }

        // With no arguments the help text is shown instead of an error; the module check above has
        // already run, so even help is refused while the module is off.
        if (args.length == 0) {
            sendHelp(sender);
            return;
        }

        // Lower-casing makes "INFO" and "info" equivalent, but the unknown-subcommand message
        // echoes args[0] in its original case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "info"    -> handleInfo(sender);
            case "list"    -> handleList(sender);
            // Only test needs the module instance; the other handlers read config or go through
            // the plugin.
            case "test"    -> handleTest(sender, args, module);
            // Enable and disable route to the same message-only handler and differ just in the
            // verb shown.
            case "enable"  -> handleEnableDisable(sender, true);
            case "disable" -> handleEnableDisable(sender, false);
            case "events"  -> handleEvents(sender);
            case "reload"  -> handleReload(sender);
            case "help"    -> sendHelp(sender);
            default -> Msg.err(sender, "Unknown subcommand §f" + args[0] + "§c. Use §e/px webhook help§c.");
        }
    }

    // ── Tab complete ──────────────────────────────────────────────────────────

    /** {@inheritDoc} */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Completion is a case-insensitive prefix match on the typed text: typing "RE" as the
        // first argument yields only "reload", and suggestions are always returned in lower case.
        if (args.length == 1) {
            List<String> opts = new ArrayList<>();
            opts.add("info");
            opts.add("list");
            opts.add("test");
            opts.add("enable");
            opts.add("disable");
            opts.add("events");
            opts.add("reload");
            opts.add("help");
            String pfx = args[0].toLowerCase();
            List<String> filtered = new ArrayList<>();
            for (String o : opts) {
                if (o.startsWith(pfx)) {
                    filtered.add(o);
                }
            }
            return filtered;
        }
        // Second-argument completion depends on the subcommand: test offers event names, enable
        // and disable offer endpoint keys from the config, and anything else falls through to an
        // empty list.
        if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if ("test".equals(sub)) {
                String pfx = args[1].toLowerCase();
                List<String> filtered = new ArrayList<>();
                for (String ev : ALL_EVENTS) {
                    if (ev.startsWith(pfx)) {
                        filtered.add(ev);
                    }
                }
                return filtered;
            }
            if ("enable".equals(sub) || "disable".equals(sub)) {
                return getEndpointIds(args[1].toLowerCase());
            }
        }
        // Three or more arguments, or a second argument after any other subcommand, get no
        // suggestions.
        return Collections.emptyList();
    }

    // ── Sub-command handlers ──────────────────────────────────────────────────

    private void handleInfo(CommandSender sender) {
        // Each value has an in-code fallback, so a missing key prints the default (for example a
        // 1000 ms rate limit and 3 retries) instead of failing.
        FileConfiguration cfg = plugin.configManager().getModuleConfig("webhooks");
        String serverName = cfg.getString("server_name", "Minecraft Server");
        long rateLimitMs = cfg.getLong("rate_limit_ms", 1000L);
        int retryAttempts = cfg.getInt("retry_attempts", 3);
        double dropThreshold = cfg.getDouble("tps_drop_threshold", 17.0);
        double recoverThres = cfg.getDouble("tps_recover_threshold", 18.5);

        // An endpoint counts as enabled only when its entry is a section whose enabled flag is
        // true; scalar entries under endpoints still raise the total but not the enabled count,
        // and a missing endpoints section leaves both at zero.
        ConfigurationSection epSec = cfg.getConfigurationSection("endpoints");
        int totalEp = 0;
        int enabledEp = 0;
        if (epSec != null) {
            for (String key : epSec.getKeys(false)) {
                totalEp++;
                ConfigurationSection ep = epSec.getConfigurationSection(key);
                if (ep != null && ep.getBoolean("enabled", false)) {
                    enabledEp++;
                }
            }
        }

        Msg.header(sender, "Webhooks");
        sender.sendMessage(Msg.row("Server name", serverName));
        sender.sendMessage(Msg.row("Rate limit", "§e" + rateLimitMs + "ms"));
        sender.sendMessage(Msg.row("Retry attempts", "§e" + retryAttempts));
        sender.sendMessage(Msg.row("TPS drop at", "§e" + dropThreshold));
        sender.sendMessage(Msg.row("TPS recover at", "§e" + recoverThres));
        sender.sendMessage(Msg.row("Endpoints", "§e" + enabledEp + " §7enabled §8/ §e" + totalEp + " §7total"));
    }

    private void handleList(CommandSender sender) {
        FileConfiguration cfg = plugin.configManager().getModuleConfig("webhooks");
        ConfigurationSection epSec = cfg.getConfigurationSection("endpoints");
        // Entries that are not sections pass this emptiness check but are skipped in the loop
        // below, so the header can appear with fewer rows than configured keys.
        if (epSec == null || epSec.getKeys(false).isEmpty()) {
            Msg.info(sender, "No endpoints configured. Edit §fmodules/webhooks.yml§7.");
            return;
        }

        Msg.header(sender, "Webhook Endpoints");
        for (String key : epSec.getKeys(false)) {
            ConfigurationSection ep = epSec.getConfigurationSection(key);
            if (ep == null) {
                continue;
            }
            boolean enabled = ep.getBoolean("enabled", false);
            // A missing url falls back to an empty string and a missing type to discord, so every
            // row can be built without null checks.
            String url = ep.getString("url", "");
            String type = ep.getString("type", "discord");
            // URLs longer than 40 characters are cut to their first 37 plus an ellipsis, so a
            // 60-character URL prints as 38 characters while one of exactly 40 is shown whole.
            String displayUrl = url.length() > 40
                    ? url.substring(0, 37) + "…"
                    : url;
            // Both labels are seven characters long ("[OFF]" has no trailing space, "[ON] " has
            // one), so keys line up after either status.
            String status = enabled ? "§a[ON] " : "§c[OFF]";
            sender.sendMessage(
                    "  " + status + " §f" + key + " §8(" + type + ") §7" + displayUrl
            );
        }
    }

    private void handleTest(CommandSender sender, String[] args, WebhookModule module) {
        // Only the presence of an event argument is checked; the name is passed on as typed, it is
        // not compared against ALL_EVENTS, and any further arguments are ignored.
        if (args.length < 2 || args[1].isEmpty()) {
            Msg.err(sender, "Usage: §e/px webhook test <event>§c. Run §e/px webhook events §cfor valid names.");
            return;
        }
        final String event = args[1];
        // The confirmation is sent before the payload is dispatched, so it reports the attempt,
        // not a delivery result.
        Msg.info(sender, "Firing §e" + event + " §7webhook to all matching endpoints…");
        // Firing runs through the plugin scheduler's async path, so the command returns before
        // fire executes and nothing it produces is reported back to the sender.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                module.fire(event, "test", "true", "message", "Test from /px webhook test");
            }
        });
    }

    private void handleEnableDisable(CommandSender sender, boolean enabling) {
        // Config mutation is not implemented in this sub-command — inform user to
        // edit the YAML directly and reload.
        Msg.info(sender, "To " + (enabling ? "enable" : "disable") + " an endpoint, edit §fmodules/webhooks.yml §7and run §f/px reload§7.");
    }

    private void handleEvents(CommandSender sender) {
        // The events are printed four per line. With 31 events that gives seven full lines and a
        // last line holding three names.
        Msg.header(sender, "Supported Webhook Events (" + ALL_EVENTS.length + ")");
        // Print in rows of 4 for readability
        StringBuilder line = new StringBuilder();
        // col counts names on the current line; a line is flushed once it holds four names or at
        // the final index, which is what emits the trailing partial line.
        int col = 0;
        for (int i = 0; i < ALL_EVENTS.length; i++) {
            // The separator goes before every name except the first on a line, so no line starts
            // or ends with a comma.
            if (col > 0) {
                line.append("§7, ");
            }
            line.append("§f").append(ALL_EVENTS[i]);
            col++;
            if (col == 4 || i == ALL_EVENTS.length - 1) {
                sender.sendMessage("  " + line.toString());
                // A fresh builder and a zeroed counter start the next line.
                line = new StringBuilder();
                col = 0;
            }
        }
        Msg.info(sender, "Use with §e/px webhook test <event>§7.");
    }

    private void handleReload(CommandSender sender) {
        Msg.info(sender, "Reloading Webhooks module…");
        // The reload uses the same "webhooks" key that execute looks up, and its boolean result
        // alone decides which reply is sent; failure details are left to the console.
        boolean ok = plugin.moduleManager().reload("webhooks");
        if (ok) {
            Msg.ok(sender, "Webhooks reloaded successfully.");
        } else {
            Msg.err(sender, "Reload failed — check console for details.");
        }
    }

    /**
     * Help gives rows for info, list, test, events and reload; enable and disable are covered only
     * by the closing note.
     */
    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px webhook");
        Msg.cmd(sender, "/px webhook info",           "Server name, rate limit, retries, TPS thresholds");
        Msg.cmd(sender, "/px webhook list",           "List all configured endpoints");
        Msg.cmd(sender, "/px webhook test <event>",   "Fire a test webhook payload");
        Msg.cmd(sender, "/px webhook events",         "List all supported event names");
        Msg.cmd(sender, "/px webhook reload",         "Hot-reload the module config");
        Msg.info(sender, "To enable/disable endpoints, edit §fmodules/webhooks.yml §7and run §e/px reload§7.");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Returns endpoint IDs from the YAML config starting with the given prefix. */
    private List<String> getEndpointIds(String prefix) {
        // Each key is lower-cased before comparison with the already lower-cased prefix but added
        // in its original case, so "Main" matches "ma" and is suggested as "Main"; a missing
        // endpoints section yields an empty list.
        List<String> result = new ArrayList<>();
        FileConfiguration cfg = plugin.configManager().getModuleConfig("webhooks");
        ConfigurationSection epSec = cfg.getConfigurationSection("endpoints");
        if (epSec == null) {
            return result;
        }
        for (String key : epSec.getKeys(false)) {
            if (key.toLowerCase().startsWith(prefix)) {
                result.add(key);
            }
        }
        return result;
    }

}
