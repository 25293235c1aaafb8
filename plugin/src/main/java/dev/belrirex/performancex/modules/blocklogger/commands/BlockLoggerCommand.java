/*
 * Parses the /px log sub-commands and turns them into block-log database queries, rollback
 * previews and in-world block changes. execute lowercases the first argument and passes the
 * remaining arguments to one handler per sub-command. Each handler parses prefixed tokens (r:, t:,
 * a:, w:, p:, --sel) and reads the sender's position on the calling thread, then runs the database
 * work through the plugin scheduler's async runner. Rollback takes two steps: a preview stores the
 * filtered entries in the pending map, keyed by sender, and a later confirm removes them and hands
 * them to applyRollback on the global scheduler. Restore has no preview step and applies already
 * rolled-back entries directly, and applyRollback then marks the rows it touched asynchronously.
 */
package dev.belrirex.performancex.modules.blocklogger.commands;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.commands.Subcommand;
import dev.belrirex.performancex.core.Msg;
import dev.belrirex.performancex.modules.blocklogger.BlockLogAction;
import dev.belrirex.performancex.modules.blocklogger.BlockLoggerModule;
import dev.belrirex.performancex.modules.blocklogger.LogDatabase;
import dev.belrirex.performancex.modules.blocklogger.LogEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles all {@code /px log} sub-commands:
 *
 * <pre>
 * /px log lookup &lt;player&gt; [r:&lt;n&gt;] [t:&lt;time&gt;] [a:&lt;action&gt;] [w:&lt;world&gt;]
 * /px log rollback &lt;time&gt; [r:&lt;n&gt;] [p:&lt;player&gt;] [--sel]
 * /px log rollback confirm | cancel
 * /px log restore  &lt;player&gt; [r:&lt;n&gt;] [t:&lt;time&gt;]
 * /px log inspect  [on|off]
 * /px log purge    [days]
 * /px log status
 * </pre>
 */
public final class BlockLoggerCommand implements Subcommand {

    /** Maximum number of entries shown in a lookup. */
    private static final int MAX_DISPLAY = 15;

    /** Hard cap on rows pulled from the database for a rollback. */
    private static final int QUERY_LIMIT = 5_000;

    /** How long a rollback preview is valid before it expires (ms). */
    private static final long PREVIEW_TTL = 5L * 60L * 1000L;

    // ── State ─────────────────────────────────────────────────────────────

    private final BlockLoggerModule module;
    private final PerformanceXPlugin plugin;

    /** Active rollback previews: sender UUID → pending job. */
    private final Map<UUID, PendingRollback> pending = new ConcurrentHashMap<>();

    /**
     * The module supplies settings such as maxRadius and maxQueryResults and the database handle;
     * the plugin supplies the scheduler and logger.
     */
    public BlockLoggerCommand(BlockLoggerModule module,
                               PerformanceXPlugin plugin) {
        this.module = module;
        this.plugin = plugin;
    }

    // ── Subcommand ────────────────────────────────────────────────────────

    @Override public String name()       { return "log"; }
    @Override public String permission() { return "performancex.command.log"; }
    @Override public String usage()      { return "log <lookup|rollback|restore|inspect|purge|status|help>"; }

    @Override
    public void execute(CommandSender sender, String[] args) {
        if (args.length == 0) { sendHelp(sender); return; }

        // Only the sub-command name is lowercased. The remaining arguments keep their case, so
        // player names and world filters pass through as typed.
        String sub  = args[0].toLowerCase();
        // For args {"lookup","Steve"}, rest is {"Steve"}, so every handler sees its own arguments
        // starting at index 0.
        String[] rest = Arrays.copyOfRange(args, 1, args.length);

        switch (sub) {
            case "lookup"   -> doLookup(sender, rest);
            case "rollback" -> doRollback(sender, rest);
            case "restore"  -> doRestore(sender, rest);
            case "inspect"  -> doInspect(sender, rest);
            case "purge"    -> doPurge(sender, rest);
            case "status"   -> doStatus(sender);
            case "help"     -> sendHelp(sender);
            default         -> Msg.err(sender, "Unknown sub-command §f" + args[0] + "§c. Use §e/px log help§c.");
        }
    }

    /**
     * Completes by position: the first argument against the sub-command names, the second argument
     * of rollback against confirm/cancel and sample durations, the third and later arguments of
     * rollback or restore against filter tokens, and the second argument of inspect against
     * on/off. Matching is a lowercase prefix test, so an empty prefix returns the whole list, and
     * any other position returns an empty list.
     */
    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            String pfx = args[0].toLowerCase();
            List<String> subs = Arrays.asList("lookup", "rollback", "restore", "inspect", "purge", "status", "help");
            List<String> out = new ArrayList<>();
            for (String s : subs) if (s.startsWith(pfx)) out.add(s);
            return out;
        }
        String sub = args[0].toLowerCase();
        if ("rollback".equals(sub) && args.length == 2) {
            String pfx = args[1].toLowerCase();
            List<String> hints = Arrays.asList("confirm", "cancel", "30m", "1h", "6h", "12h", "1d", "2d", "7d");
            List<String> out = new ArrayList<>();
            for (String h : hints) if (h.startsWith(pfx)) out.add(h);
            return out;
        }
        if (("rollback".equals(sub) || "restore".equals(sub)) && args.length >= 3) {
            // Only the last argument, the one being typed, is matched against the hints.
            String pfx  = args[args.length - 1].toLowerCase();
            List<String> hints = Arrays.asList("r:10", "r:50", "r:100", "p:", "--sel");
            List<String> out = new ArrayList<>();
            for (String h : hints) if (h.startsWith(pfx)) out.add(h);
            return out;
        }
        if ("inspect".equals(sub) && args.length == 2) {
            String pfx = args[1].toLowerCase();
            List<String> out = new ArrayList<>();
            for (String o : Arrays.asList("on", "off")) if (o.startsWith(pfx)) out.add(o);
            return out;
        }
        return Collections.emptyList();
    }

    // ── lookup ────────────────────────────────────────────────────────────

    private void doLookup(final CommandSender sender, final String[] args) {
        if (args.length == 0) {
            Msg.err(sender, "Usage: §e/px log lookup <player> [r:<n>] [t:<time>] [a:<action>] [w:<world>]");
            return;
        }

        // The first argument is the actor name. The filters after it may come in any order;
        // unknown tokens are ignored, and an r: value that is not a number leaves the radius at 0.
        final String actor = args[0];
        int radius = 0;
        long since = 0;
        BlockLogAction actionFilter = null;
        String worldFilter = null;

        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a.startsWith("r:")) {
                try { radius = Integer.parseInt(a.substring(2)); } catch (NumberFormatException ignored) {}
            } else if (a.startsWith("t:")) {
                // parseTime returns an absolute cutoff timestamp, or 0 when no usable duration is
                // found.
                since = parseTime(a.substring(2));
            } else if (a.startsWith("a:")) {
                // Short aliases such as break or take map to fixed constants; other text is passed
                // to BlockLogAction.fromString.
                actionFilter = parseAction(a.substring(2));
            } else if (a.startsWith("w:")) {
                worldFilter = a.substring(2);
            }
        }

        // Only the upper bound is clamped. With a maxRadius of 100, r:500 becomes 100, while a
        // negative radius stays negative and so falls into the no-position branch below.
        final int clampedRadius = Math.min(radius, module.maxRadius());
        final long        fSince  = since;
        final BlockLogAction fAction = actionFilter;

        final int    cx, cy, cz;
        final String qWorld;
        // The position is read here on the calling thread, and only for a player with a positive
        // radius; a w: filter still overrides the player's own world. In every other case the
        // centre is 0,0,0 and the world is whatever w: gave, which may be null.
        if (clampedRadius > 0 && sender instanceof Player p) {
            cx = p.getLocation().getBlockX();
            cy = p.getLocation().getBlockY();
            cz = p.getLocation().getBlockZ();
            qWorld = worldFilter != null ? worldFilter : p.getWorld().getName();
        } else {
            cx = 0; cy = 0; cz = 0;
            qWorld = worldFilter;
        }

        final int fRadius = clampedRadius;
        // The query and the replies run off the main thread, so every value the task uses is first
        // copied into a final local.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                LogDatabase db = module.database();
                if (db == null) { Msg.err(sender, "Database unavailable."); return; }

                List<LogEntry> results;
                try {
                    // Lookup uses the module's result limit, not QUERY_LIMIT.
                    results = db.query(actor, qWorld, cx, cy, cz, fRadius, fSince, fAction, module.maxQueryResults());
                } catch (Exception ex) {
                    Msg.err(sender, "Query failed: " + ex.getMessage());
                    return;
                }

                if (results.isEmpty()) {
                    Msg.warn(sender, "No results found.");
                    return;
                }

                Msg.header(sender, "Block Log — " + actor);
                // With 40 results, the first 15 are printed and the note reads 15/40.
                int shown = Math.min(results.size(), MAX_DISPLAY);
                for (int i = 0; i < shown; i++) {
                    sender.sendMessage(formatEntry(results.get(i)));
                }
                if (results.size() > MAX_DISPLAY) {
                    Msg.info(sender, "Showing " + MAX_DISPLAY + "/" + results.size()
                            + ". Use §et:<time>§7, §er:<radius>§7, or §ea:<action>§7 to narrow.");
                }
            }
        });
    }

    // ── rollback ──────────────────────────────────────────────────────────

    private void doRollback(final CommandSender sender, final String[] args) {
        if (args.length == 0) {
            Msg.err(sender, "Usage: §e/px log rollback <time|confirm|cancel> [r:<n>] [p:<player>]");
            return;
        }

        // confirm and cancel are checked before the time is parsed, so they are never read as
        // durations.
        String first = args[0].toLowerCase();
        if ("confirm".equals(first)) { confirmRollback(sender); return; }
        if ("cancel".equals(first))  { cancelRollback(sender);  return; }

        final long since = parseTime(args[0]);
        // Unlike lookup, rollback requires a time. parseTime gives 0 for text with no usable
        // duration, such as "abc" or "0h", and that value is rejected here.
        if (since <= 0L) {
            Msg.err(sender, "Invalid time §f" + args[0] + "§c. Examples: §f1h §c| §f30m §c| §f2d§c.");
            return;
        }

        int    radius       = 0;
        String playerFilter = null;
        boolean useWeSel    = false;

        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if ("--sel".equalsIgnoreCase(a)) {
                useWeSel = true;
            } else if (a.startsWith("r:")) {
                // The radius is clamped as it is parsed; a value that is not a number leaves it at
                // 0.
                try { radius = Math.min(Integer.parseInt(a.substring(2)), module.maxRadius()); }
                catch (NumberFormatException ignored) {}
            } else if (a.startsWith("p:")) {
                playerFilter = a.substring(2);
            }
        }

        // --sel takes precedence, so any r: value is unused on this path.
        if (useWeSel) {
            // ── WorldEdit selection rollback ──────────────────────────────
            if (!(sender instanceof Player p)) {
                Msg.err(sender, "--sel requires an in-game player.");
                return;
            }
            // The selection is read on the calling thread. The array holds min x, y, z followed by
            // max x, y, z.
            final int[] box = getWorldEditSelection(p);
            if (box == null) {
                Msg.err(sender, "No WorldEdit selection found. Make one with //wand first.");
                return;
            }
            final String actor = playerFilter;
            final long   fSince = since;
            Msg.info(sender, "Querying WorldEdit selection…");
            final String worldName = p.getWorld().getName();
            final int[] fBox = box;
            plugin.scheduler().runAsync(new Runnable() {
                @Override
                public void run() {
                    rollbackBoxPreview(sender, actor, worldName,
                            fBox[0], fBox[1], fBox[2], fBox[3], fBox[4], fBox[5], fSince);
                }
            });
            return;
        }

        final int    cx, cy, cz;
        final String world;
        // There are three cases. A positive radius needs a player and centres on them. A player
        // without a radius rolls back across their current world. A non-player without a radius
        // gets a null world, which the preview labels as all worlds.
        if (radius > 0) {
            if (!(sender instanceof Player p)) {
                Msg.err(sender, "Radius rollback requires an in-game player.");
                return;
            }
            cx = p.getLocation().getBlockX();
            cy = p.getLocation().getBlockY();
            cz = p.getLocation().getBlockZ();
            world = p.getWorld().getName();
        } else if (sender instanceof Player p) {
            cx = 0; cy = 0; cz = 0; world = p.getWorld().getName();
        } else {
            cx = 0; cy = 0; cz = 0; world = null;
        }

        final int    fRadius = radius;
        final String fActor  = playerFilter;
        final long   fSince  = since;
        Msg.info(sender, "Querying database…");

        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs asynchronously. Only the preview is built here; no block changes until
                // confirm.
                rollbackRadiusPreview(sender, fActor, world, cx, cy, cz, fRadius, fSince);
            }
        });
    }

    private void rollbackRadiusPreview(CommandSender sender, String actor, String world,
                                        int cx, int cy, int cz, int radius, long since) {
        LogDatabase db = module.database();
        if (db == null) { Msg.err(sender, "Database unavailable."); return; }

        List<LogEntry> raw;
        try {
            // Reads up to QUERY_LIMIT rows with no action filter; showRollbackPreview then picks
            // the block actions.
            raw = db.query(actor, world, cx, cy, cz, radius, since, null, QUERY_LIMIT);
        } catch (Exception ex) {
            Msg.err(sender, "Query failed: " + ex.getMessage());
            plugin.getLogger().warning("[Rollback] " + ex.getMessage());
            return;
        }

        // Example: radius 20 at 100 64 -30 reads "20 blocks around 100 64 -30"; a player without a
        // radius gets their world name.
        String areaDesc = radius > 0
                ? "§e" + radius + " §7blocks around §f" + cx + " " + cy + " " + cz
                : world != null ? "§7world §f" + world : "§7all worlds";
        showRollbackPreview(sender, raw, since, areaDesc, actor);
    }

    /**
     * Same flow as rollbackRadiusPreview, but the query is bounded by the selection box instead of
     * a radius.
     */
    private void rollbackBoxPreview(CommandSender sender, String actor, String world,
                                     int minX, int minY, int minZ,
                                     int maxX, int maxY, int maxZ, long since) {
        LogDatabase db = module.database();
        if (db == null) { Msg.err(sender, "Database unavailable."); return; }

        List<LogEntry> raw;
        try {
            raw = db.queryInBox(actor, world, minX, minY, minZ, maxX, maxY, maxZ, since, null, QUERY_LIMIT);
        } catch (Exception ex) {
            Msg.err(sender, "Query failed: " + ex.getMessage());
            plugin.getLogger().warning("[Rollback] " + ex.getMessage());
            return;
        }

        String areaDesc = "§7WE selection §8(§f" + minX + " " + minY + " " + minZ
                + " §8→ §f" + maxX + " " + maxY + " " + maxZ + "§8)";
        showRollbackPreview(sender, raw, since, areaDesc, actor);
    }

    /**
     * Keeps only break and place entries not yet rolled back, because container actions and
     * already reverted rows have nothing to undo. It also counts the kept entries per actor for
     * the summary.
     */
    private void showRollbackPreview(CommandSender sender, List<LogEntry> raw,
                                      long since, String areaDesc, String actorFilter) {
        List<LogEntry> applicable = new ArrayList<>();
        Map<String, Integer> perPlayer = new HashMap<>();
        for (int i = 0; i < raw.size(); i++) {
            LogEntry e = raw.get(i);
            BlockLogAction a = e.getAction();
            if ((a == BlockLogAction.BLOCK_BREAK || a == BlockLogAction.BLOCK_PLACE) && !e.isRolledBack()) {
                applicable.add(e);
                Integer c = perPlayer.get(e.getActor());
                perPlayer.put(e.getActor(), c == null ? 1 : c + 1);
            }
        }

        if (applicable.isEmpty()) {
            Msg.warn(sender, "No blocks to roll back in the specified area and time range.");
            return;
        }

        // since is an absolute timestamp, so the span is recomputed from the current time. A
        // cutoff 1h30m ago shows as "last 1h" because humanTime truncates.
        String humanTime = humanTime(System.currentTimeMillis() - since);
        Msg.header(sender, "Rollback Preview");
        sender.sendMessage(Msg.row("Time range",    "§elast " + humanTime));
        sender.sendMessage(Msg.row("Area",          areaDesc));
        sender.sendMessage(Msg.row("Player filter",
                actorFilter != null ? "§e" + actorFilter : "§7all players"));
        sender.sendMessage(Msg.row("Blocks",        "§e" + applicable.size() + " §7to revert"));

        StringBuilder sb = new StringBuilder();
        int idx = 0;
        // Lists at most five actors, in whatever order the HashMap iterates. With seven actors,
        // the fifth name is followed by "…+2 more" and the loop stops; with exactly five, no
        // suffix is added.
        for (Map.Entry<String, Integer> e : perPlayer.entrySet()) {
            if (idx > 0) sb.append("§8, ");
            sb.append("§e").append(e.getKey()).append(" §8(§f").append(e.getValue()).append("§8)");
            if (++idx >= 5 && perPlayer.size() > 5) {
                sb.append("§8, §7…+").append(perPlayer.size() - 5).append(" more");
                break;
            }
        }
        sender.sendMessage(Msg.row("By player", sb.toString()));

        // A full batch means more rows may have matched than were read, so the preview, and any
        // rollback built from it, may be partial.
        if (raw.size() >= QUERY_LIMIT) {
            Msg.warn(sender, "Result cap reached — narrow time/radius for a complete rollback.");
        }

        // Stores the filtered list, not the raw rows. The constructor stamps the current time,
        // which confirm checks against PREVIEW_TTL.
        pending.put(senderKey(sender), new PendingRollback(applicable));
        Msg.warn(sender, "Run §e/px log rollback confirm §eto apply, or §e/px log rollback cancel §eto discard.");
    }

    private void confirmRollback(CommandSender sender) {
        UUID key = senderKey(sender);
        // The job is removed before the expiry check. An expired preview is therefore discarded,
        // and a second confirm reports that none is pending.
        final PendingRollback job = pending.remove(key);
        if (job == null) {
            Msg.err(sender, "No pending rollback. Run §e/px log rollback <time>§c first.");
            return;
        }
        // PREVIEW_TTL is 300_000 ms, so a preview made 301 seconds earlier is refused.
        if (System.currentTimeMillis() - job.createdAt > PREVIEW_TTL) {
            Msg.err(sender, "Preview expired (>5 min). Please run the command again.");
            return;
        }
        Msg.info(sender, "Applying §e" + job.entries.size() + " §7block changes…");
        // Must run on main thread — Bukkit API restriction
        plugin.scheduler().runGlobal(new Runnable() {
            // true selects the rollback direction in applyRollback.
            @Override public void run() { applyRollback(sender, job.entries, true); }
        });
    }

    private void cancelRollback(CommandSender sender) {
        // remove both tests for a pending preview and discards it in one step.
        if (pending.remove(senderKey(sender)) != null)
            Msg.info(sender, "Rollback cancelled.");
        else
            Msg.warn(sender, "No pending rollback to cancel.");
    }

    // ── restore ───────────────────────────────────────────────────────────

    private void doRestore(final CommandSender sender, final String[] args) {
        if (args.length == 0) {
            Msg.err(sender, "Usage: §e/px log restore <player> [r:<n>] [t:<time>]");
            return;
        }

        // Parses like lookup but reads only r: and t:; every other token is ignored.
        final String actor  = args[0];
        int    radius       = 0;
        long   since        = 0;

        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if      (a.startsWith("r:")) { try { radius = Integer.parseInt(a.substring(2)); } catch (NumberFormatException ignored) {} }
            else if (a.startsWith("t:")) { since = parseTime(a.substring(2)); }
        }

        // The clamp only limits large values, as in lookup.
        final int  fRadius = Math.min(radius, module.maxRadius());
        final long fSince  = since;
        final int    cx, cy, cz;
        final String qWorld;
        // There is no w: filter here. Without a player and a positive radius, the world is null
        // and the centre is 0,0,0.
        if (fRadius > 0 && sender instanceof Player p) {
            cx = p.getLocation().getBlockX();
            cy = p.getLocation().getBlockY();
            cz = p.getLocation().getBlockZ();
            qWorld = p.getWorld().getName();
        } else {
            cx = 0; cy = 0; cz = 0; qWorld = null;
        }

        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                LogDatabase db = module.database();
                if (db == null) { Msg.err(sender, "Database unavailable."); return; }

                List<LogEntry> results;
                try {
                    results = db.query(actor, qWorld, cx, cy, cz, fRadius, fSince, null, module.maxQueryResults());
                } catch (Exception ex) {
                    Msg.err(sender, "Query failed: " + ex.getMessage());
                    return;
                }

                List<LogEntry> applicable = new ArrayList<>();
                for (int i = 0; i < results.size(); i++) {
                    LogEntry e = results.get(i);
                    BlockLogAction a = e.getAction();
                    // Restore picks the opposite set from a rollback preview: break and place
                    // entries that are already marked rolled back.
                    if ((a == BlockLogAction.BLOCK_BREAK || a == BlockLogAction.BLOCK_PLACE) && e.isRolledBack()) {
                        applicable.add(e);
                    }
                }

                if (applicable.isEmpty()) {
                    Msg.warn(sender, "No rolled-back entries to restore.");
                    return;
                }

                // Restore applies immediately, with rollback false and no preview or confirm. The
                // query runs async, and the block changes are handed to the global scheduler.
                plugin.scheduler().runGlobal(new Runnable() {
                    @Override public void run() { applyRollback(sender, applicable, false); }
                });
            }
        });
    }

    // ── inspect ───────────────────────────────────────────────────────────

    private void doInspect(CommandSender sender, String[] args) {
        // Inspect state lives in the module and is tied to the player, so senders that are not
        // players are refused.
        if (!(sender instanceof Player p)) {
            Msg.err(sender, "Inspect mode is only available in-game.");
            return;
        }

        boolean enable;
        if (args.length == 0) {
            // With no argument, the current state is toggled.
            enable = !module.isInspecting(p);
        } else if ("on".equalsIgnoreCase(args[0])) {
            enable = true;
        } else if ("off".equalsIgnoreCase(args[0])) {
            enable = false;
        } else {
            Msg.err(sender, "Usage: §e/px log inspect [on|off]");
            return;
        }

        module.setInspecting(p, enable);
        if (enable) {
            Msg.ok(sender, "Inspect mode §aON§a. Left- or right-click any block to see its history.");
            Msg.info(sender, "Run §e/px log inspect off §7or log out to disable.");
        } else {
            Msg.info(sender, "Inspect mode §cOFF§7.");
        }
    }

    // ── purge ─────────────────────────────────────────────────────────────

    private void doPurge(final CommandSender sender, String[] args) {
        // Defaults to 30 days. An argument that is not a number, or is zero or negative, stops the
        // command before any task is scheduled.
        int days = 30;
        if (args.length > 0) {
            try { days = Integer.parseInt(args[0]); }
            catch (NumberFormatException ex) { Msg.err(sender, "Invalid number of days: §f" + args[0]); return; }
            if (days <= 0) { Msg.err(sender, "Days must be a positive integer."); return; }
        }

        final int fDays = days;
        Msg.info(sender, "Purging entries older than §e" + fDays + " §7day(s)…");

        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                LogDatabase db = module.database();
                if (db == null) { Msg.err(sender, "Database unavailable."); return; }
                // The cast to long comes first so the product cannot overflow int. For 30 days the
                // cutoff is 2_592_000_000 ms before now.
                long cutoff = System.currentTimeMillis() - (long) fDays * 24L * 60L * 60_000L;
                try {
                    int deleted = db.purge(cutoff);
                    Msg.ok(sender, "Purged §e" + deleted + " §alog entries.");
                } catch (Exception ex) {
                    Msg.err(sender, "Purge failed: " + ex.getMessage());
                }
            }
        });
    }

    // ── status ────────────────────────────────────────────────────────────

    private void doStatus(CommandSender sender) {
        // Both counts run on the async thread. An exception from either one replaces the whole
        // status output with an error.
        plugin.scheduler().runAsync(new Runnable() {
            @Override
            public void run() {
                LogDatabase db = module.database();
                if (db == null) { Msg.err(sender, "Database unavailable."); return; }
                try {
                    int  count = db.countAll();
                    long size  = db.sizeBytes();
                    Msg.header(sender, "Block Logger Status");
                    sender.sendMessage(Msg.row("Total entries",  "§e" + count));
                    sender.sendMessage(Msg.row("Database size",  "§e" + formatBytes(size)));
                } catch (Exception ex) {
                    Msg.err(sender, "Status query failed: " + ex.getMessage());
                }
            }
        });
    }

    // ── block apply (must run on main thread) ─────────────────────────────

    /**
     * Applies or reverses block changes.
     *
     * @param rollback {@code true} = set blocks back to their pre-log state;
     *                 {@code false} = restore the post-log state (undo a prior rollback).
     */
    private void applyRollback(CommandSender sender, List<LogEntry> entries, boolean rollback) {
        // Skips entries with no world name, an unloaded world or an unknown material; skipped
        // entries are neither counted nor marked.
        int changed = 0;
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            LogEntry           e     = entries.get(i);
            if (e.getWorld() == null || e.getWorld().isEmpty()) continue;
            World world = Bukkit.getWorld(e.getWorld());
            if (world == null) continue;

            // The material comes from the entry's data text, so a name parseMaterial cannot
            // resolve skips the block.
            Material mat = parseMaterial(e.getData());
            if (mat == null) continue;

            Block block = world.getBlockAt(e.getX(), e.getY(), e.getZ());
            BlockLogAction action = e.getAction();
            // Any action other than BLOCK_BREAK takes the place branch, and the callers pass only
            // break and place entries. A rollback puts a broken block back and clears a placed one
            // to air; a restore does the reverse.
            if (action == BlockLogAction.BLOCK_BREAK)
                block.setType(rollback ? mat : Material.AIR);
            else   // BLOCK_PLACE
                block.setType(rollback ? Material.AIR : mat);

            // Only ids of blocks actually changed are collected, so rows that were skipped keep
            // their current flag.
            ids.add(e.getId());
            changed++;
        }

        Msg.ok(sender, (rollback ? "Rolled back " : "Restored ") + "§e" + changed
                + " §ablock" + (changed == 1 ? "" : "s") + ".");

        // Mark processed entries asynchronously
        if (!ids.isEmpty()) {
            // A copy of the ids goes to the async task, and the direction flag goes with it to
            // markRolledBack.
            final List<Integer> finalIds  = new ArrayList<>(ids);
            final boolean       finalRoll = rollback;
            plugin.scheduler().runAsync(new Runnable() {
                @Override
                public void run() {
                    LogDatabase db = module.database();
                    // If the database is gone, the flag update is dropped without a message,
                    // although the blocks have already changed.
                    if (db == null) return;
                    try { db.markRolledBack(finalIds, finalRoll); }
                    catch (Exception ex) {
                        plugin.getLogger().warning("[BlockLogger] markRolledBack failed: " + ex.getMessage());
                    }
                }
            });
        }
    }

    // ── help ──────────────────────────────────────────────────────────────

    private void sendHelp(CommandSender sender) {
        // Lists the sub-commands and their options; --sel is shown as a follow-on line after the
        // rollback entries.
        Msg.header(sender, "Block Logger");
        Msg.cmd(sender, "/px log lookup <player>",                   "Search a player's block history");
        Msg.cmd(sender, "  [r:<n>] [t:<time>] [a:<action>]",        "Filter by radius, time, action");
        Msg.cmd(sender, "/px log rollback <time> [r:<n>] [p:<pl>]", "Preview rollback by time");
        Msg.cmd(sender, "/px log rollback confirm / cancel",         "Apply or discard the preview");
        Msg.cmd(sender, "  [--sel]",                                 "Use WorldEdit selection as area");
        Msg.cmd(sender, "/px log restore <player> [r:<n>] [t:<t>]", "Re-apply rolled-back blocks");
        Msg.cmd(sender, "/px log inspect [on|off]",                  "Click blocks to view history");
        Msg.cmd(sender, "/px log purge [days]",                      "Delete old log entries");
        Msg.cmd(sender, "/px log status",                            "Entry count and database size");
        sender.sendMessage("  §8│");
        Msg.info(sender, "Time format: §e1h §730m §72d §7— Action: §ebreak §7place §etake §7put");
    }

    // ── WorldEdit integration (reflection, zero compile-time coupling) ─────

    /**
     * Returns the WorldEdit selection bounds as {@code [minX, minY, minZ, maxX, maxY, maxZ]},
     * or {@code null} if WorldEdit is absent or the player has no selection.
     *
     * <p>Uses reflection so the plugin compiles and runs without WorldEdit on the classpath.
     */
    private static int[] getWorldEditSelection(Player player) {
        // Gets the WorldEdit singleton, adapts the Bukkit player and world, looks up the player's
        // session and reads its selection in the current world. getMethod matches declared
        // parameter types exactly, so the interface classes must be passed rather than the runtime
        // classes. Any exception, whether WorldEdit is absent, a method is missing or an invoked
        // method throws, makes the result null.
        try {
            Class<?> weClass   = Class.forName("com.sk89q.worldedit.WorldEdit");
            Object   weInst    = weClass.getMethod("getInstance").invoke(null);

            Class<?> adapter   = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            Object   localPlayer = adapter.getMethod("adapt", Player.class).invoke(null, player);

            Object   sessionMgr = weClass.getMethod("getSessionManager").invoke(weInst);

            // Actor is the parent of BukkitPlayer — use the interface for method lookup
            Class<?> actorCls  = Class.forName("com.sk89q.worldedit.extension.platform.Actor");
            Object   session   = sessionMgr.getClass().getMethod("get", actorCls).invoke(sessionMgr, localPlayer);

            Object   weWorld   = adapter.getMethod("adapt", World.class).invoke(null, player.getWorld());

            // getSelection accepts com.sk89q.worldedit.world.World (interface) — BukkitWorld implements it
            Class<?> worldIface = Class.forName("com.sk89q.worldedit.world.World");
            Object   region    = session.getClass().getMethod("getSelection", worldIface).invoke(session, weWorld);
            if (region == null) return null;

            Object   min = region.getClass().getMethod("getMinimumPoint").invoke(region);
            Object   max = region.getClass().getMethod("getMaximumPoint").invoke(region);
            // Each cast unboxes the Integer returned through invoke. Any other return type throws
            // and falls into the catch, giving null.
            return new int[]{
                    (int) min.getClass().getMethod("getX").invoke(min),
                    (int) min.getClass().getMethod("getY").invoke(min),
                    (int) min.getClass().getMethod("getZ").invoke(min),
                    (int) max.getClass().getMethod("getX").invoke(max),
                    (int) max.getClass().getMethod("getY").invoke(max),
                    (int) max.getClass().getMethod("getZ").invoke(max)
            };
        } catch (Exception ignored) {
            return null;
        }
    }

    // ── Formatting helpers ────────────────────────────────────────────────

    private static String formatEntry(LogEntry e) {
        // Example: a placement five minutes old reads "5m  actor  placed  data" in green, with a
        // suffix when the entry is rolled back.
        String timeAgo = humanTime(System.currentTimeMillis() - e.getTime());
        String color;
        String verb;
        switch (e.getAction()) {
            case BLOCK_BREAK   -> { color = "§c"; verb = "broke";  }
            case BLOCK_PLACE   -> { color = "§a"; verb = "placed"; }
            case CONTAINER_TAKE-> { color = "§6"; verb = "took";   }
            case CONTAINER_PUT -> { color = "§b"; verb = "put";    }
            default            -> { color = "§7"; verb = e.getAction().displayName(); }
        }
        String rb = e.isRolledBack() ? " §8[rolled back]" : "";
        return "  §8│ §7" + timeAgo
                + "  §e" + e.getActor()
                + "  " + color + verb
                + "  §f" + e.getData()
                + rb;
    }

    /**
     * Parses a compact time token or a raw second count into an epoch-millisecond
     * timestamp representing "now minus the given duration".
     *
     * <p>Supported tokens: {@code d} (days), {@code h} (hours), {@code m} (minutes),
     * {@code s} (seconds). A bare integer is treated as seconds.
     *
     * <p>Returns {@code 0} on parse failure.
     */
    private static long parseTime(String s) {
        // Digits collect until a letter, and the letter sets the unit; any other letter drops the
        // collected number. Example: "1h30m" adds 3_600_000 and 1_800_000 and returns now minus
        // 5_400_000. Trailing digits count as seconds, so "2h15" adds 15 seconds. Letters before
        // any digit are skipped.
        if (s == null || s.isEmpty()) return 0L;

        long totalMs = 0;
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                num.append(c);
            } else {
                if (num.length() == 0) continue;
                long n;
                // A digit group too long for a long is discarded, and parsing continues.
                try { n = Long.parseLong(num.toString()); }
                catch (NumberFormatException ex) { num = new StringBuilder(); continue; }
                num = new StringBuilder();
                switch (Character.toLowerCase(c)) {
                    case 'd' -> totalMs += n * 86_400_000L;
                    case 'h' -> totalMs += n * 3_600_000L;
                    case 'm' -> totalMs += n * 60_000L;
                    case 's' -> totalMs += n * 1_000L;
                }
            }
        }
        if (num.length() > 0) {
            // Bare integer — treat as seconds
            try { totalMs += Long.parseLong(num.toString()) * 1_000L; }
            catch (NumberFormatException ignored) {}
        }
        // A zero or negative total gives 0. Rollback rejects 0, while lookup and restore pass it
        // on as their default.
        return totalMs <= 0 ? 0L : System.currentTimeMillis() - totalMs;
    }

    /**
     * Checks the four short aliases case-insensitively, then passes the original text to
     * BlockLogAction.fromString.
     */
    private static BlockLogAction parseAction(String s) {
        if (s == null || s.isEmpty()) return null;
        String u = s.toUpperCase();
        if ("BREAK".equals(u)) return BlockLogAction.BLOCK_BREAK;
        if ("PLACE".equals(u)) return BlockLogAction.BLOCK_PLACE;
        if ("TAKE".equals(u))  return BlockLogAction.CONTAINER_TAKE;
        if ("PUT".equals(u))   return BlockLogAction.CONTAINER_PUT;
        return BlockLogAction.fromString(s);
    }

    /**
     * Extracts a Bukkit {@link Material} from the {@code data} column,
     * keeping only the part before the first {@code 'x'} if there is one.
     */
    private static Material parseMaterial(String data) {
        // Example: "stonex4" becomes STONE. A leading x is kept, because the cut happens only when
        // xi is above 0. A name that is not a Material constant gives null.
        if (data == null || data.isEmpty()) return null;
        String name = data;
        int xi = data.indexOf('x');
        if (xi > 0) name = data.substring(0, xi);
        try { return Material.valueOf(name.toUpperCase()); }
        catch (IllegalArgumentException e) { return null; }
    }

    private static String formatBytes(long bytes) {
        // Integer division truncates, so 1_500_000 bytes shows as 1 MB.
        if (bytes < 1_024L)         return bytes + " B";
        if (bytes < 1_048_576L)     return (bytes / 1_024L) + " KB";
        if (bytes < 1_073_741_824L) return (bytes / 1_048_576L) + " MB";
        return (bytes / 1_073_741_824L) + " GB";
    }

    /**
     * Truncates to the largest whole unit: 5_400_000 ms is 90 minutes and shows "1h", while 59_999
     * ms shows "59s".
     */
    private static String humanTime(long ms) {
        long s = ms / 1_000L;
        if (s < 60L)     return s + "s";
        long m = s / 60L;
        if (m < 60L)     return m + "m";
        long h = m / 60L;
        if (h < 24L)     return h + "h";
        return (h / 24L) + "d";
    }

    private static UUID senderKey(CommandSender sender) {
        // Players are keyed by their UUID. Every sender that is not a player maps to the same
        // constant key, so they all share one pending slot.
        return (sender instanceof Player p) ? p.getUniqueId() : new UUID(0L, 0L);
    }

    // ── Inner types ───────────────────────────────────────────────────────

    private static final class PendingRollback {
        /**
         * The stored list is the one that applyRollback later walks when the preview is confirmed.
         */
        final List<LogEntry> entries;
        final long           createdAt;

        PendingRollback(List<LogEntry> entries) {
            this.entries   = entries;
            // The timestamp is taken at construction, when the preview is shown, not when the
            // query started.
            this.createdAt = System.currentTimeMillis();
        }
    }
}
