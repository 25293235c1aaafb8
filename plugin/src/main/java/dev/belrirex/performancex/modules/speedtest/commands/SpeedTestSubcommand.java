/*
 * Handles the speedtest command. It checks the argument against the module's probe ids, announces
 * the run, and asks the module to run that probe with a callback that prints the headline, each
 * detail line and the previously stored headline. The module's in-flight flag and result history
 * decide whether a run starts and what counts as previous. This class only formats messages
 * through the message manager and offers prefix tab-completion over the same ids.
 */
package dev.belrirex.performancex.modules.speedtest.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.speedtest.SpeedTestModule;
import dev.belrirex.performancex.modules.speedtest.SpeedTestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * {@code speedtest <id>} — runs the named probe and prints the result
 * to the sender. Results from consecutive runs are kept by the module so we
 * can show a before/after comparison.
 */
public final class SpeedTestSubcommand implements Subcommand {

    private final SpeedTestModule module;

    public SpeedTestSubcommand(SpeedTestModule module) {
        this.module = module;
    }

    @Override public String name()       { return "speedtest"; }
    @Override public String permission() { return "performancex.command.speedtest"; }
    @Override public String usage()      { return "speedtest <disk|network|tps|chunkgen>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessageManager mm = module.plugin().messageManager();
        String probeList = String.join(", ", module.probeIds());

        if (args.length == 0) {
            mm.send(sender, "error.usage", ph("usage", usage()));
            mm.send(sender, "speedtest.available", ph("probes", probeList));
            return;
        }

        // Lowercased so that input such as DISK matches the lowercase ids the probes register.
        String id = args[0].toLowerCase();
        if (!module.hasProbe(id)) {
            mm.send(sender, "speedtest.unknown-probe", ph("probe", id, "probes", probeList));
            return;
        }

        // Read before dispatch because runProbe stores the new result before it invokes the
        // callback, so reading it inside the callback would return the run that just finished
        // rather than the one before it.
        SpeedTestResult previous = module.previousResult(id);

        mm.send(sender, "speedtest.running", ph("probe", id));

        // The callback runs on the module's async worker, after execute has already returned.
        boolean dispatched = module.runProbe(id, r -> {
            mm.send(sender, "speedtest.result-headline", ph("headline", r.headline));
            if (r.details != null && !r.details.isEmpty()) {
                for (String line : r.details.split("\n")) {
                    mm.send(sender, "speedtest.result-detail", ph("line", line));
                }
            }
            if (previous != null) {
                mm.send(sender, "speedtest.result-detail",
                        ph("line", "Previous: " + previous.headline));
            }
        });

        // A false return here also covers allow_probes being off, because the unknown-probe case
        // was already handled above.
        if (!dispatched) {
            mm.send(sender, "speedtest.already-running", Collections.emptyMap());
        }
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            List<String> out = new ArrayList<>();
            // Matches follow registration order (disk, network, tps, chunkgen), so a prefix of t
            // yields [tps] and an empty prefix yields all four.
            for (String pid : module.probeIds()) {
                if (pid.startsWith(prefix)) out.add(pid);
            }
            return out;
        }
        return Collections.emptyList();
    }

    /**
     * Pairs alternating arguments into an ordered placeholder map; ph("probe", "disk", "probes",
     * "disk, tps") gives {probe=disk, probes=disk, tps}, and a trailing unpaired key is dropped
     * because the loop needs i + 1 to be in range.
     */
    private static Map<String, Object> ph(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
