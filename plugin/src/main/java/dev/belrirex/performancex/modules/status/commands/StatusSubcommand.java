/*
 * Prints the status dashboard one message key at a time, in a fixed order from header to footer.
 * It pulls each value from StatusModule and skips optional lines whenever the module returns its
 * fallback value: null, 0 or -1. Small helpers colour the TPS and MSPT figures by threshold, turn
 * seconds into a short duration, and pack placeholder pairs into maps for MessageManager.
 */
package dev.belrirex.performancex.modules.status.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.monitor.MonitorSnapshot;
import dev.belrirex.performancex.modules.status.StatusModule;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;

public final class StatusSubcommand implements Subcommand {

    private final StatusModule module;

    public StatusSubcommand(StatusModule module) {
        this.module = module;
    }

    @Override public String name() { return "status"; }
    @Override public String permission() { return "performancex.command.status"; }
    @Override public String usage() { return "status"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessageManager mm = module.plugin().messageManager();
        // The header and footer are always sent. Only the lines between them depend on which
        // modules are active.
        mm.send(sender, "status.header", ph());
        mm.send(sender, "status.platform", ph("platform", module.describePlatform()));
        mm.send(sender, "status.modules", ph("modules", module.enabledModuleSummary()));
        mm.send(sender, "status.integrations", ph("integrations", module.activeIntegrationSummary()));

        MonitorSnapshot snap = module.snapshotOrNull();
        if (snap != null) {
            mm.send(sender, "status.tps-line", ph(
                    "tps1m", colorTps(snap.tps1m),
                    "tps5m", colorTps(snap.tps5m),
                    "tps15m", colorTps(snap.tps15m),
                    "mspt", colorMspt(snap.msptAverage)
            ));
            mm.send(sender, "status.player-line", ph(
                    "players", snap.onlinePlayers,
                    "entities", snap.totalEntities(),
                    "chunks", snap.totalChunks()
            ));
        }

        int tracked = module.trackedItemCount();
        if (tracked > 0) {
            mm.send(sender, "status.tracked-items", ph("count", tracked));
        }

        Long next = module.nextItemClearMillis();
        if (next != null) {
            // If the scheduled time has already passed, the negative difference is clamped to 0.
            // Integer division truncates, so 90500 ms becomes 90 s and is shown as "1m30s".
            long s = Math.max(0, (next - System.currentTimeMillis()) / 1000L);
            mm.send(sender, "status.next-item-clear", ph("time", humanise(s)));
        } else {
            // The manual message also covers a missing or disabled item-clear module, because
            // those cases return null as well.
            mm.send(sender, "status.next-item-clear-manual", ph());
        }

        int spawnsBlocked = module.spawnsBlocked();
        if (spawnsBlocked >= 0) {
            mm.send(sender, "status.spawns-blocked", ph("count", spawnsBlocked));
        }

        int aiDisabled = module.aiDisabledCount();
        int aiReduced = module.aiReducedCount();
        // aiReduced is not checked separately, because both counts come from the same enabled
        // check in StatusModule.
        if (aiDisabled >= 0) {
            mm.send(sender, "status.ai-stats", ph("disabled", aiDisabled, "reduced", aiReduced));
        }

        int lagMachines = module.lagMachineDetections();
        if (lagMachines >= 0) {
            mm.send(sender, "status.lag-machines", ph("count", lagMachines));
        }

        String pregen = module.pregenStatus();
        if (pregen != null) {
            mm.send(sender, "status.pregen-status", ph("status", pregen));
        }

        mm.send(sender, "status.footer", ph());
    }

    private static String fmt(double v) {
        // Locale.ROOT keeps the decimal separator a dot whatever the server's default locale is.
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String colorTps(double tps) {
        String s = fmt(tps);
        // 19.5 is shown in green, 16.0 in yellow and 14.9 in red. Higher TPS is better, so the
        // checks run from the top down.
        if (tps >= 18.0) return "<green>" + s;
        if (tps >= 15.0) return "<yellow>" + s;
        return "<red>" + s;
    }

    private static String colorMspt(double mspt) {
        String s = fmt(mspt);
        // Lower MSPT is better, so the direction is reversed: 35 is green, 45 is yellow and 60 is
        // red.
        if (mspt <= 40.0) return "<green>" + s;
        if (mspt <= 50.0) return "<yellow>" + s;
        return "<red>" + s;
    }

    private static String humanise(long seconds) {
        // 125 gives "2m5s", 120 gives "2m" and 3725 gives "1h2m". Seconds are dropped once the
        // value reaches an hour.
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) {
            long m = seconds / 60;
            long s = seconds % 60;
            return s == 0 ? m + "m" : m + "m" + s + "s";
        }
        long h = seconds / 3600;
        long rem = seconds % 3600;
        long m = rem / 60;
        return m == 0 ? h + "h" : h + "h" + m + "m";
    }

    private static Map<String, Object> ph(Object... kv) {
        // With no arguments, the shared empty map is returned.
        if (kv.length == 0) return Collections.emptyMap();
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments are read as key/value pairs, and a key with no value after it is ignored. For
        // example, ph("count", 5) gives a map with one entry, count=5. Insertion order is kept.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
