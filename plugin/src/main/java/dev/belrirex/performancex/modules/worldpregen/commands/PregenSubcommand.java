/*
 * Parses the pregen subcommand and forwards each action to the world pregeneration module, sending
 * every reply through message-manager keys with placeholder maps. start validates the world,
 * radius and optional centre, falls back to the world border when no radius is given, starts a
 * job, and then reports the job's details and the loading mode. pause and cancel guard on the
 * module's running flag, status on the active job's own running flag, and resume only requires
 * that an active job exists. Tab completion walks the argument position: actions, then loaded
 * world names, then preset radii, then shape names. The module holds all job state.
 */
package dev.belrirex.performancex.modules.worldpregen.commands;

import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.messages.MessageManager;
import dev.belrirex.performancex.modules.worldpregen.WorldPregenModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /px pregen start <world> [radius] [shape] [cx] [cz]}
 * {@code /px pregen pause | resume | cancel | status}.
 *
 * <p>Tab completion suggests world names, common radii and the three
 * shape names. Defaults to the sender's current position when
 * {@code [cx] [cz]} are omitted.</p>
 */
public final class PregenSubcommand implements Subcommand {

    /**
     * Supplies the job operations and, through plugin(), the message manager used for every reply.
     */
    private final WorldPregenModule module;

    public PregenSubcommand(WorldPregenModule module) {
        this.module = module;
    }

    @Override public String name() { return "pregen"; }
    @Override public String permission() { return "performancex.command.pregen"; }
    @Override public String usage() { return "pregen <start|pause|resume|cancel|status>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        MessageManager mm = module.plugin().messageManager();
        // A bare command prints four usage lines instead of an error.
        if (args.length == 0) {
            mm.send(sender, "pregen.usage-header", empty());
            mm.send(sender, "pregen.usage-start", empty());
            mm.send(sender, "pregen.usage-actions", empty());
            mm.send(sender, "pregen.usage-shapes", empty());
            return;
        }
        // The action is matched case-insensitively and echoed lower-cased in the unknown-action
        // message.
        switch (args[0].toLowerCase()) {
            case "start" -> handleStart(sender, args, mm);
            case "pause" -> handlePause(sender, mm);
            case "resume" -> handleResume(sender, mm);
            case "cancel" -> handleCancel(sender, mm);
            case "status" -> handleStatus(sender, mm);
            default -> mm.send(sender, "pregen.unknown-action", ph("action", args[0].toLowerCase()));
        }
    }

    // ── Start ────────────────────────────────────────────────────────────────

    private void handleStart(CommandSender sender, String[] args, MessageManager mm) {
        // The running check comes before any argument parsing, so a second start is refused even
        // when its arguments are invalid.
        if (module.isRunning()) {
            mm.send(sender, "pregen.already-running", empty());
            return;
        }
        if (args.length < 2) {
            mm.send(sender, "pregen.start-usage", empty());
            return;
        }
        String worldName = args[1];
        // Bukkit.getWorld returns null for names it does not know, so only a loaded world can be
        // pregenerated; the name is used as typed.
        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            mm.send(sender, "pregen.world-not-found", ph("world", worldName));
            return;
        }

        int radius;
        // The centre stays at 0,0 when a radius is given without coordinates and the sender is not
        // a player, such as the console.
        int centerX = 0, centerZ = 0;
        boolean usedWorldBorder = false;

        // Radius is in blocks and must lie between 16 and 100000 inclusive; "15" and "100001" get
        // different messages, and a non-numeric value is reported back as typed.
        if (args.length >= 3) {
            try {
                radius = Integer.parseInt(args[2]);
                if (radius < 16) { mm.send(sender, "pregen.radius-too-small", empty()); return; }
                if (radius > 100_000) { mm.send(sender, "pregen.radius-too-large", empty()); return; }
            } catch (NumberFormatException e) {
                mm.send(sender, "pregen.invalid-radius", ph("value", args[2]));
                return;
            }
            // cx and cz sit at indexes 4 and 5, after the shape, so a centre can only be given
            // together with a shape; with exactly five arguments the fifth is ignored and a
            // player's own position is used.
            if (args.length >= 6) {
                try {
                    centerX = Integer.parseInt(args[4]);
                    centerZ = Integer.parseInt(args[5]);
                } catch (NumberFormatException e) {
                    mm.send(sender, "pregen.invalid-center", empty());
                    return;
                }
            } else if (sender instanceof Player p) {
                // Block coordinates are floored, so a player standing at x -0.5 gets a centre x of
                // -1.
                centerX = p.getLocation().getBlockX();
                centerZ = p.getLocation().getBlockZ();
            }
        } else {
            // No radius given: fall back to the world border if enabled
            if (!module.useWorldBorder()) {
                mm.send(sender, "pregen.start-usage", empty());
                return;
            }
            // A null result is reported as an infinite border; otherwise the array is read as
            // radius, centre x and centre z, in that order.
            int[] border = module.detectWorldBorder(world);
            if (border == null) {
                mm.send(sender, "pregen.world-border-infinite", empty());
                return;
            }
            radius = border[0];
            centerX = border[1];
            centerZ = border[2];
            usedWorldBorder = true;
        }

        // Shape defaults to square; a given name is handed to Shape.fromString, which decides what
        // an unrecognised name becomes.
        WorldPregenModule.Shape shape = WorldPregenModule.Shape.SQUARE;
        if (args.length >= 4) shape = WorldPregenModule.Shape.fromString(args[3]);

        // A null job means the module refused to start, and none of the detail lines follow.
        WorldPregenModule.PregenJob job = module.startJob(world, shape, centerX, centerZ, radius);
        if (job == null) {
            mm.send(sender, "pregen.start-failed", empty());
            return;
        }
        // Blocks are rounded up to whole 16-block chunks: 16 gives 1, 17 gives 2 and 100 gives 7.
        int radiusChunks = (radius + 15) / 16;
        String generator = module.detectGeneratorName(world);

        mm.send(sender, "pregen.started", empty());
        mm.send(sender, "pregen.detail-world", ph("world", world.getName()));
        mm.send(sender, "pregen.detail-shape", ph("shape", shape.name().toLowerCase()));
        Map<String, Object> rph = new HashMap<>();
        rph.put("radius", radius);
        rph.put("chunks", radiusChunks);
        mm.send(sender, "pregen.detail-radius", rph);
        Map<String, Object> cph = new HashMap<>();
        cph.put("x", centerX);
        cph.put("z", centerZ);
        mm.send(sender, "pregen.detail-center", cph);
        // The total is taken from the job rather than derived from radiusChunks here.
        mm.send(sender, "pregen.detail-total", ph("total", job.totalChunks()));
        mm.send(sender, "pregen.detail-generator", ph("generator", generator));
        if (usedWorldBorder) {
            Map<String, Object> wbph = new HashMap<>();
            wbph.put("radius", radius);
            wbph.put("x", centerX);
            wbph.put("z", centerZ);
            mm.send(sender, "pregen.world-border-detected", wbph);
        }
        // The parallel-task count is shown only in async mode and only when it is above one.
        if (module.hasAsyncChunkLoading()) {
            mm.send(sender, "pregen.mode-async", empty());
            if (module.parallelTasks() > 1) {
                mm.send(sender, "pregen.mode-parallel", ph("count", module.parallelTasks()));
            }
        } else {
            mm.send(sender, "pregen.mode-sync", empty());
        }
    }

    // ── Pause / Resume ───────────────────────────────────────────────────────

    private void handlePause(CommandSender sender, MessageManager mm) {
        if (!module.isRunning()) {
            mm.send(sender, "pregen.no-job", empty());
            return;
        }
        // The manual pause entry point is used here; status reports auto-pauses separately, based
        // on the module's isAutoPaused flag.
        module.pauseJobManual();
        mm.send(sender, "pregen.paused", empty());
    }

    private void handleResume(CommandSender sender, MessageManager mm) {
        // Resume needs only an active job: neither isRunning nor whether the job is paused is
        // checked before resumeJobManual is called.
        WorldPregenModule.PregenJob job = module.activeJob();
        if (job == null) {
            mm.send(sender, "pregen.no-job-resume", empty());
            return;
        }
        module.resumeJobManual();
        mm.send(sender, "pregen.resumed", empty());
    }

    // ── Cancel ───────────────────────────────────────────────────────────────

    private void handleCancel(CommandSender sender, MessageManager mm) {
        if (!module.isRunning()) {
            mm.send(sender, "pregen.no-job", empty());
            return;
        }
        // The generated count is read before cancelJob so the reply reports progress at the moment
        // of cancelling; a null job reports zero.
        WorldPregenModule.PregenJob job = module.activeJob();
        int generated = job != null ? job.generatedCount() : 0;
        module.cancelJob();
        mm.send(sender, "pregen.cancelled", ph("count", generated));
    }

    // ── Status ───────────────────────────────────────────────────────────────

    private void handleStatus(CommandSender sender, MessageManager mm) {
        WorldPregenModule.PregenJob job = module.activeJob();
        // Status requires an active job that itself reports running; otherwise the same no-job
        // message as pause and cancel is shown.
        if (job == null || !job.isRunning()) {
            mm.send(sender, "pregen.no-job", empty());
            return;
        }
        World w = job.world();
        // A job whose world is null still reports, with unknown in place of the world and
        // generator names.
        String generator = (w != null) ? module.detectGeneratorName(w) : "unknown";
        mm.send(sender, "pregen.status-header", empty());
        mm.send(sender, "pregen.detail-world", ph("world", w != null ? w.getName() : "unknown"));
        mm.send(sender, "pregen.detail-shape", ph("shape", job.shape().name().toLowerCase()));
        mm.send(sender, "pregen.detail-generator", ph("generator", generator));
        Map<String, Object> pph = new HashMap<>();
        // Progress is shown to one decimal place, so 42.857 becomes 42.9, using the default
        // locale's decimal separator.
        pph.put("percent", String.format("%.1f", job.progressPercent()));
        pph.put("done", job.generatedCount());
        pph.put("total", job.totalChunks());
        mm.send(sender, "pregen.status-progress", pph);
        mm.send(sender, "pregen.status-elapsed",
                ph("elapsed", WorldPregenModule.formatDuration(job.elapsedMs())));
        // The ETA line is sent only for a non-negative estimate; a negative value leaves it out.
        long eta = job.estimateRemainingMs();
        if (eta >= 0) {
            mm.send(sender, "pregen.status-eta",
                    ph("eta", WorldPregenModule.formatDuration(eta)));
        }
        // Whether a paused job is shown as auto-paused or manually paused comes from the
        // module-wide isAutoPaused flag, not from the job.
        if (job.isPaused()) {
            if (module.isAutoPaused()) {
                mm.send(sender, "pregen.status-auto-paused", empty());
            } else {
                mm.send(sender, "pregen.status-paused", empty());
            }
        } else {
            mm.send(sender, "pregen.status-running", empty());
        }
    }

    // ── Tab complete ─────────────────────────────────────────────────────────

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // Positions after the first only complete for start; the other actions take nothing more,
        // and positions five and six, the centre coordinates, get no suggestions.
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            String prefix = args[0].toLowerCase();
            for (String s : Arrays.asList("start", "pause", "resume", "cancel", "status")) {
                if (s.startsWith(prefix)) out.add(s);
            }
        } else if (args.length == 2 && "start".equalsIgnoreCase(args[0])) {
            String prefix = args[1].toLowerCase();
            // World names are matched case-insensitively but suggested in their real case.
            for (World w : Bukkit.getWorlds()) {
                if (w.getName().toLowerCase().startsWith(prefix)) out.add(w.getName());
            }
        } else if (args.length == 3 && "start".equalsIgnoreCase(args[0])) {
            String prefix = args[2].toLowerCase();
            // Radius suggestions are fixed strings matched by prefix, so typing "2" offers 256 and
            // 2048.
            for (String s : Arrays.asList("256", "512", "1024", "2048", "4096", "8192")) {
                if (s.startsWith(prefix)) out.add(s);
            }
        } else if (args.length == 4 && "start".equalsIgnoreCase(args[0])) {
            String prefix = args[3].toLowerCase();
            for (String s : Arrays.asList("square", "circle", "diamond")) {
                if (s.startsWith(prefix)) out.add(s);
            }
        }
        return out;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static Map<String, Object> empty() {
        // Shared immutable empty map for messages without placeholders; callers must not write to
        // it.
        return Collections.emptyMap();
    }

    /**
     * Builds a new mutable map holding a single placeholder pair, used wherever a message needs
     * one value.
     */
    private static Map<String, Object> ph(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
