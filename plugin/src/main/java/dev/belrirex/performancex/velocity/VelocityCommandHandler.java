/*
 * Implements the /px proxy command. `register` builds the command metadata with an alias and hands
 * a new handler to Velocity's command manager. `execute` dispatches on the first argument,
 * ignoring case, to one private handler per sub-command. Each handler reads module state through
 * the static VelocityModuleManager and replies to the source with coloured Adventure text.
 * `hasPermission` gates every sub-command behind one permission node, and `suggest` offers
 * sub-command names and then module ids. The status view combines monitor figures, JVM Runtime
 * memory and per-backend player counts taken from the ProxyServer held in the field.
 */
package dev.belrirex.performancex.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.server.RegisteredServer;

import dev.belrirex.performancex.velocity.modules.VelocityPerformanceMonitorModule;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Velocity /px command.
 *
 * Uses com.velocitypowered.api.command.SimpleCommand.
 */
public final class VelocityCommandHandler implements SimpleCommand {

    /**
     * Same logger name as the module manager and scheduler, so all three write to one named JDK
     * logger.
     */
    private static final Logger LOG = Logger.getLogger("PerformanceX");
    /**
     * Proxy given at registration; only execStatus uses it, to list backend servers.
     */
    private final ProxyServer server;

    public VelocityCommandHandler(ProxyServer server) {
        this.server = server;
    }

    /** Register /px with Velocity's CommandManager. */
    public static void register(ProxyServer server, Object plugin) {
        // Catching Throwable means any registration failure, including linkage errors, only logs a
        // warning and never reaches the caller.
        try {
            // The command manager is fetched twice: once to build metadata with "px" as the
            // primary name, "performancex" as alias and the plugin as owner, and once to register
            // that metadata with a fresh handler.
            server.getCommandManager().register(
                server.getCommandManager().metaBuilder("px")
                    .aliases("performancex")
                    .plugin(plugin)
                    .build(),
                new VelocityCommandHandler(server)
            );
            LOG.info("[PerformanceX] /px command registered on Velocity.");
        } catch (Throwable t) {
            LOG.warning("[PerformanceX] Failed to register /px command: " + t.getMessage());
        }
    }

    // ── SimpleCommand.execute ──────────────────────────────────────────────────

    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        CommandSource source = invocation.source();
        String[]      args   = invocation.arguments();

        // Bare /px shows the version summary. "enable" or "disable" without an id fails the length
        // check below and falls through to the usage message.
        if (args.length == 0 || args[0].equalsIgnoreCase("version")) {
            execVersion(source);
        } else if (args[0].equalsIgnoreCase("status")) {
            execStatus(source);
        } else if (args[0].equalsIgnoreCase("modules")) {
            execModules(source);
        } else if (args[0].equalsIgnoreCase("reload")) {
            execReload(source);
        } else if (args[0].equalsIgnoreCase("enable") && args.length >= 2) {
            execEnable(source, args[1]);
        } else if (args[0].equalsIgnoreCase("disable") && args.length >= 2) {
            execDisable(source, args[1]);
        } else {
            // Reached for any unknown sub-command and for enable/disable with no module id.
            source.sendMessage(Component.text(
                "Usage: /px [version|status|modules|reload|enable <id>|disable <id>]",
                NamedTextColor.YELLOW));
        }
    }

    @Override
    public boolean hasPermission(SimpleCommand.Invocation invocation) {
        // One node covers every sub-command; execute itself makes no further permission checks.
        return invocation.source().hasPermission("performancex.admin");
    }

    @Override
    public List<String> suggest(SimpleCommand.Invocation invocation) {
        String[] args = invocation.arguments();
        // The list is not filtered by what has been typed, so "/px st" still gets all six names.
        if (args.length == 0 || args.length == 1) {
            return List.of("version", "status", "modules", "reload", "enable", "disable");
        }
        if (args.length == 2
                && (args[0].equalsIgnoreCase("enable") || args[0].equalsIgnoreCase("disable"))) {
            // Ids are collected fresh from the manager on each call, so they reflect the current
            // registration list; an empty list after shutdown yields no suggestions.
            List<String> ids = new ArrayList<>();
            for (VelocityAbstractModule m : VelocityModuleManager.getModules()) ids.add(m.id());
            return ids;
        }
        // Third and later arguments, or a second argument after any other sub-command, get no
        // suggestions.
        return List.of();
    }

    // ── Sub-command handlers ───────────────────────────────────────────────────

    private void execVersion(CommandSource source) {
        List<VelocityAbstractModule> mods = VelocityModuleManager.getModules();
        int enabled = 0;
        // The count drives the colour: "0 / N active" shows yellow, and any enabled module turns
        // it green.
        for (VelocityAbstractModule m : mods) if (m.isEnabled()) enabled++;

        source.sendMessage(Component.text("PerformanceX", NamedTextColor.GOLD)
            .append(Component.text(" — Velocity Proxy Platform", NamedTextColor.GRAY)));
        source.sendMessage(Component.text("Modules: ", NamedTextColor.GRAY)
            .append(Component.text(
                enabled + " / " + mods.size() + " active",
                enabled > 0 ? NamedTextColor.GREEN : NamedTextColor.YELLOW)));
    }

    private void execStatus(CommandSource source) {
        VelocityPerformanceMonitorModule mon = VelocityModuleManager.getMonitor();
        // The monitor is null before init and after shutdown, and may also exist but be disabled
        // by config; in every such case nothing else is printed.
        if (mon == null || !mon.isEnabled()) {
            source.sendMessage(Component.text("[PerformanceX] Monitor not active.", NamedTextColor.RED));
            return;
        }

        double tps   = mon.proxyTps();
        int    heap  = mon.heapPercent();
        double cpu   = mon.cpuPercent();
        int    total = mon.onlinePlayers();
        double ping  = mon.averagePing();

        // Example thresholds: 19.5 is green, 16.0 is yellow, 14.9 is red.
        NamedTextColor tpsColor = tps >= 18 ? NamedTextColor.GREEN :
                                  tps >= 15 ? NamedTextColor.YELLOW :
                                              NamedTextColor.RED;
        // Heap percent comes from the monitor: 69 is green, 70–84 is yellow, 85 and above is red.
        NamedTextColor heapColor = heap < 70 ? NamedTextColor.GREEN :
                                   heap < 85 ? NamedTextColor.YELLOW :
                                               NamedTextColor.RED;

        Runtime rt   = Runtime.getRuntime();
        // MB figures come from this JVM's Runtime, separately from the monitor's percent. Integer
        // division truncates, so 1,610,612,736 bytes used shows as 1536MB.
        long    used = (rt.totalMemory() - rt.freeMemory()) / (1024L * 1024L);
        long    max  = rt.maxMemory() / (1024L * 1024L);

        source.sendMessage(Component.text("--- PerformanceX Velocity Status ---", NamedTextColor.GOLD));
        source.sendMessage(Component.text("Proxy TPS:   ", NamedTextColor.GRAY)
            .append(Component.text(String.format("%.1f", tps), tpsColor)));
        source.sendMessage(Component.text("RAM:         ", NamedTextColor.GRAY)
            .append(Component.text(used + "MB / " + max + "MB (" + heap + "%)", heapColor)));
        // A negative CPU value is treated as unavailable, and the CPU line is left out.
        if (cpu >= 0) {
            // Below 60 is green, 60 up to 80 is yellow, and 80 or more is red.
            NamedTextColor cpuColor = cpu < 60 ? NamedTextColor.GREEN :
                                      cpu < 80 ? NamedTextColor.YELLOW : NamedTextColor.RED;
            source.sendMessage(Component.text("CPU:         ", NamedTextColor.GRAY)
                .append(Component.text(String.format("%.1f%%", cpu), cpuColor)));
        }
        source.sendMessage(Component.text("Players:     ", NamedTextColor.GRAY)
            .append(Component.text(String.valueOf(total), NamedTextColor.WHITE)));
        // "%.0f" rounds the average ping to whole milliseconds, so 42.6 prints as "43 ms".
        source.sendMessage(Component.text("Avg Ping:    ", NamedTextColor.GRAY)
            .append(Component.text(String.format("%.0f ms", ping), NamedTextColor.WHITE)));

        // Backend breakdown
        source.sendMessage(Component.text("Backends:", NamedTextColor.GRAY));
        // One line per registered backend, showing the players currently connected to that
        // backend, zero included.
        for (RegisteredServer rs : server.getAllServers()) {
            int cnt = rs.getPlayersConnected().size();
            source.sendMessage(Component.text("  " + rs.getServerInfo().getName() + ": ", NamedTextColor.GRAY)
                .append(Component.text(cnt + " players", NamedTextColor.WHITE)));
        }
    }

    private void execModules(CommandSource source) {
        List<VelocityAbstractModule> mods = VelocityModuleManager.getModules();
        source.sendMessage(Component.text("--- PerformanceX Modules ---", NamedTextColor.GOLD));
        for (VelocityAbstractModule m : mods) {
            boolean on = m.isEnabled();
            // The two labels have equal width, so module ids line up in one column.
            source.sendMessage(Component.text(on ? "[ON]  " : "[off] ", on ? NamedTextColor.GREEN : NamedTextColor.GRAY)
                .append(Component.text(m.id(), NamedTextColor.WHITE)));
        }
    }

    private void execEnable(CommandSource source, String id) {
        // The sub-command word matches in any case, but findModule compares ids exactly and
        // case-sensitively.
        VelocityAbstractModule module = VelocityModuleManager.findModule(id);
        if (module == null) {
            source.sendMessage(Component.text("[PerformanceX] Unknown module: " + id, NamedTextColor.RED));
            return;
        }
        // Returning here means enable() is only ever called on a module that reports itself
        // disabled.
        if (module.isEnabled()) {
            source.sendMessage(Component.text("[PerformanceX] " + id + " is already enabled.", NamedTextColor.YELLOW));
            return;
        }
        // Nothing is written to config, so the next /px reload disables this module again if its
        // config flag is false.
        module.enable();
        source.sendMessage(Component.text("[PerformanceX] Enabled: " + id, NamedTextColor.GREEN));
    }

    private void execDisable(CommandSource source, String id) {
        VelocityAbstractModule module = VelocityModuleManager.findModule(id);
        if (module == null) {
            source.sendMessage(Component.text("[PerformanceX] Unknown module: " + id, NamedTextColor.RED));
            return;
        }
        // Mirrors execEnable, so disable() is only reached for a module that reports itself
        // enabled.
        if (!module.isEnabled()) {
            source.sendMessage(Component.text("[PerformanceX] " + id + " is already disabled.", NamedTextColor.YELLOW));
            return;
        }
        // The monitor can be disabled this way, after which /px status reports it inactive. A
        // reload re-enables it only if its config flag is true.
        module.disable();
        source.sendMessage(Component.text("[PerformanceX] Disabled: " + id, NamedTextColor.YELLOW));
    }

    private void execReload(CommandSource source) {
        // A Throwable from config reading or module toggling is shown to the sender and logged,
        // not thrown back to Velocity.
        try {
            // reload returns silently when no config is loaded, and the success message below is
            // still sent in that case.
            VelocityModuleManager.reload();
            source.sendMessage(Component.text("[PerformanceX] Configuration reloaded.", NamedTextColor.GREEN));
        } catch (Throwable t) {
            source.sendMessage(Component.text("[PerformanceX] Reload failed: " + t.getMessage(), NamedTextColor.RED));
            LOG.warning("[PerformanceX] Reload error: " + t.getMessage());
        }
    }
}
