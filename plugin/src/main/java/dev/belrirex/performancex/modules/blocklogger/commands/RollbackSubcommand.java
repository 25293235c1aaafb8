/*
 * Turns a time window plus optional area and player filters into a stored rollback job, and later
 * replays that job on the world. Flag parsing runs inside execute. The database query and the
 * summary run in an async task. Block edits run on the global scheduler, and the database marking
 * then goes back to an async task. The pending map is the only state shared across these threads:
 * a preview writes a job per sender key, and confirm or cancel removes it, so confirm acts on
 * whatever the latest preview stored.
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
 * {@code /px rollback <time> [r:<radius>|--sel] [p:<player>]}
 *
 * <p>Two-step flow:
 * <ol>
 *   <li>{@code /px rollback 1h r:30} — preview: query DB, show summary</li>
 *   <li>{@code /px rollback confirm} — apply block changes in bulk</li>
 * </ol>
 *
 * <p>Rollback reverses: BREAK → restore the broken material, PLACE → clear to AIR.
 * All affected entries are marked as rolled back so they are excluded from future
 * rollback previews.
 *
 * <h3>Boundary cases</h3>
 * <ul>
 *   <li>Pending rollback is per-sender UUID — one at a time per sender.</li>
 *   <li>If the world is unloaded at confirm time, changes for that world are skipped.</li>
 *   <li>The 5000-row cap applies. A warning is shown when the cap is reached.</li>
 *   <li>Preview expires after 5 minutes. Running a new rollback preview replaces the
 *       previous one for the same sender.</li>
 * </ul>
 */
public final class RollbackSubcommand implements Subcommand {

    /**
     * Row cap passed to both query methods. A raw result of exactly this size triggers the
     * truncation warning in the preview, because more matching rows may exist.
     */
    private static final int  QUERY_LIMIT  = 5000;
    private static final long PREVIEW_TTL  = 5 * 60_000L;  // 5 min

    private final PerformanceXPlugin             plugin;
    private final BlockLoggerModule              module;
    /**
     * Jobs are keyed by sender UUID. The map is concurrent because previews are stored from async
     * query tasks, while confirm and cancel remove jobs from within execute.
     */
    private final Map<UUID, PendingRollback>     pending = new ConcurrentHashMap<>();

    public RollbackSubcommand(PerformanceXPlugin plugin, BlockLoggerModule module) {
        this.plugin = plugin;
        this.module = module;
    }

    @Override public String name()       { return "rollback"; }
    @Override public String permission() { return "performancex.command.rollback"; }
    @Override public String usage()      {
        return "rollback <time|confirm|cancel> [r:<radius>|--sel] [p:<player>]";
    }

    @Override
    public void execute(CommandSender sender, String[] args) {
        // Keywords are matched after lowercasing. Any other first argument, including a typo,
        // falls through to preview and is rejected there if it does not parse as a time.
        if (args.length == 0) { sendHelp(sender); return; }

        String sub = args[0].toLowerCase();

        if ("confirm".equals(sub)) { handleConfirm(sender); return; }
        if ("cancel".equals(sub))  { handleCancel(sender);  return; }
        if ("help".equals(sub))    { sendHelp(sender);       return; }

        // Treat as preview
        handlePreview(sender, args);
    }

    // ── Preview ───────────────────────────────────────────────────────────────

    private void handlePreview(CommandSender sender, String[] args) {
        // parseTime returns an absolute cutoff timestamp, not a duration. It returns 0 for input
        // that yields no positive time, for example "abc" or "0h".
        long since = parseTime(args[0]);
        if (since <= 0) {
            Msg.err(sender, "Invalid time §f" + args[0]
                    + "§c. Examples: §f1h §c| §f30m §c| §f2d§c.");
            return;
        }

        // Parse optional flags
        int     radius     = 0;
        String  playerFilter = null;
        boolean useWeSel   = false;  // --sel: use WorldEdit cuboid selection

        // Flags after the time are read in order. Unrecognised tokens are ignored, and a repeated
        // flag overwrites the earlier value, so "r:10 r:40" uses 40.
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if ("--sel".equalsIgnoreCase(arg)) {
                useWeSel = true;
            } else if (arg.startsWith("r:")) {
                // A malformed radius aborts the whole command rather than falling back to world
                // mode.
                try { radius = Integer.parseInt(arg.substring(2)); }
                catch (NumberFormatException e) {
                    Msg.err(sender, "Invalid radius §f" + arg + "§c.");
                    return;
                }
            } else if (arg.startsWith("p:")) {
                playerFilter = arg.substring(2);
            }
        }

        // Only the upper bound is clamped. A zero or negative radius is left as is and later
        // selects world mode instead of radius mode. The clamp also runs, and can warn, when --sel
        // is given, even though the box path does not use the radius.
        int maxRad = module.maxRadius();
        if (radius > maxRad) {
            Msg.warn(sender, "Radius clamped to §f" + maxRad + "§e.");
            radius = maxRad;
        }

        // ── WorldEdit selection mode ──────────────────────────────────────────
        if (useWeSel) {
            // --sel takes precedence over any r: flag, and the selection is read against the
            // player's current world only.
            if (!(sender instanceof Player p)) {
                Msg.err(sender, "--sel requires an in-game player.");
                return;
            }
            // A null result leads to one message whether WorldEdit is absent or the player has no
            // usable selection.
            int[] box = getWorldEditSelection(p);
            if (box == null) {
                Msg.err(sender, "No WorldEdit selection found. Make a selection with //wand first.");
                return;
            }
            // box = {minX, minY, minZ, maxX, maxY, maxZ}
            String fActor = playerFilter;
            long   fSince = since;
            String world  = p.getWorld().getName();
            Msg.info(sender, "Querying WorldEdit selection\u2026");
            plugin.scheduler().runAsync(() ->
                    runBoxPreview(sender, fActor, world, box[0], box[1], box[2], box[3], box[4], box[5], fSince));
            return;
        }

        // ── Standard radius / world-wide mode ─────────────────────────────────
        int  cx, cy, cz;
        String world;
        // Radius mode centres the query on the player's block position. For example, standing at
        // 100.7, 64, -3.2 gives 100 64 -4, because block coordinates round down.
        if (radius > 0) {
            if (!(sender instanceof Player p)) {
                Msg.err(sender, "Radius rollback requires an in-game player.");
                return;
            }
            cx    = p.getLocation().getBlockX();
            cy    = p.getLocation().getBlockY();
            cz    = p.getLocation().getBlockZ();
            world = p.getWorld().getName();
        } else if (sender instanceof Player p) {
            cx    = 0;
            cy    = 0;
            cz    = 0;
            world = p.getWorld().getName();
        } else {
            cx    = 0;
            cy    = 0;
            cz    = 0;
            world = null;
        }

        int    fRadius = radius;
        String fActor  = playerFilter;
        long   fSince  = since;
        Msg.info(sender, "Querying database\u2026");
        plugin.scheduler().runAsync(() ->
                runRadiusPreview(sender, fActor, world, cx, cy, cz, fRadius, fSince));
    }

    private void runRadiusPreview(CommandSender sender, String actor, String world,
                                   int cx, int cy, int cz, int radius, long since) {
        // Runs inside the async task. A missing database or a query exception is reported to the
        // sender and ends the preview without storing a job, so any earlier pending job for this
        // sender stays in place.
        LogDatabase db = module.database();
        if (db == null) { Msg.err(sender, "Database unavailable."); return; }
        List<LogEntry> raw;
        try {
            raw = db.query(actor, world, cx, cy, cz, radius, since, null, QUERY_LIMIT);
        } catch (Exception ex) {
            Msg.err(sender, "Query failed: " + ex.getMessage());
            plugin.getLogger().warning("[Rollback] query error: " + ex.getMessage());
            return;
        }
        // The label follows the same three cases as the query: a radius around a centre, one named
        // world, or every world when the world is null.
        String areaDesc = radius > 0
                ? "§e" + radius + " §7block radius @ §f" + cx + " " + cy + " " + cz
                : (world != null ? "§7world §f" + world : "§7all worlds");
        showPreview(sender, raw, since, areaDesc, actor);
    }

    private void runBoxPreview(CommandSender sender, String actor, String world,
                                int minX, int minY, int minZ,
                                int maxX, int maxY, int maxZ, long since) {
        LogDatabase db = module.database();
        if (db == null) { Msg.err(sender, "Database unavailable."); return; }
        List<LogEntry> raw;
        try {
            raw = db.queryInBox(actor, world, minX, minY, minZ, maxX, maxY, maxZ, since, null, QUERY_LIMIT);
        } catch (Exception ex) {
            Msg.err(sender, "Query failed: " + ex.getMessage());
            plugin.getLogger().warning("[Rollback] queryInBox error: " + ex.getMessage());
            return;
        }
        String areaDesc = "§7WE selection §8(§f" + minX + " " + minY + " " + minZ
                + " §8\u2192 §f" + maxX + " " + maxY + " " + maxZ + "§8)";
        showPreview(sender, raw, since, areaDesc, actor);
    }

    private void showPreview(CommandSender sender, List<LogEntry> raw, long since,
                              String areaDesc, String actorFilter) {
        // Only BLOCK_BREAK and BLOCK_PLACE entries not yet rolled back are kept. The block count
        // and the stored job can therefore be smaller than the raw row count, and entries with
        // other actions never reach applyBlockChanges.
        List<LogEntry> applicable = new ArrayList<>();
        Map<String, Integer> perPlayer = new HashMap<>();
        for (LogEntry e : raw) {
            BlockLogAction a = e.getAction();
            if ((a == BlockLogAction.BLOCK_BREAK || a == BlockLogAction.BLOCK_PLACE)
                    && !e.isRolledBack()) {
                applicable.add(e);
                // Counts entries per actor name. merge starts each new actor at 1 and adds 1 for
                // each further entry.
                perPlayer.merge(e.getActor(), 1, Integer::sum);
            }
        }

        // An empty result stores nothing, so an earlier pending job for this sender survives.
        if (applicable.isEmpty()) {
            Msg.warn(sender, "No blocks to roll back in the specified area and time range.");
            return;
        }

        // The elapsed window is recomputed from the cutoff. For example, a cutoff 5,400,000 ms ago
        // shows as "1h", because humanTime truncates 90 minutes to whole hours.
        String humanTime = humanTime(System.currentTimeMillis() - since);
        Msg.header(sender, "Rollback Preview");
        sender.sendMessage(Msg.row("Time range", "§elast " + humanTime));
        sender.sendMessage(Msg.row("Area",        areaDesc));
        sender.sendMessage(Msg.row("Player filter", actorFilter != null ? "§e" + actorFilter : "§7all players"));
        sender.sendMessage(Msg.row("Blocks",      "§e" + applicable.size() + " §7to revert"));
        StringBuilder sb = new StringBuilder();
        int shown = 0;
        // At most five actors are listed. With seven, the fifth entry brings shown to 5, so the
        // loop appends "… 2 more" and stops. HashMap iteration order decides which five appear.
        for (Map.Entry<String, Integer> pe : perPlayer.entrySet()) {
            if (shown++ > 0) sb.append("§8, ");
            sb.append("§e").append(pe.getKey()).append(" §8(§f").append(pe.getValue()).append("§8)");
            if (shown >= 5 && perPlayer.size() > 5) {
                sb.append("§8, §7\u2026 ").append(perPlayer.size() - 5).append(" more");
                break;
            }
        }
        sender.sendMessage(Msg.row("By player", sb.toString()));
        // The cap test uses the raw row count, not the filtered one, because the limit was applied
        // to the query.
        if (raw.size() >= QUERY_LIMIT)
            Msg.warn(sender, "Result cap (\u00a7f" + QUERY_LIMIT + "\u00a7e) reached " +
                    "\u2014 narrow the time/radius for a full rollback.");

        // The job is stored last, after all messages, and replaces any earlier job for the same
        // key. Its timestamp is taken here, so the expiry window starts when the query finishes,
        // not when the command was typed.
        UUID key = senderKey(sender);
        pending.put(key, new PendingRollback(applicable));
        Msg.warn(sender, "Run §e/px rollback confirm §eto apply, or §e/px rollback cancel §eto discard.");
    }

    // ── Confirm ───────────────────────────────────────────────────────────────

    private void handleConfirm(final CommandSender sender) {
        UUID key   = senderKey(sender);
        // The job is removed before the expiry check. An expired job is therefore discarded too,
        // and a second confirm finds nothing, so one job is never applied twice.
        final PendingRollback job = pending.remove(key);
        if (job == null) {
            Msg.err(sender, "No pending rollback. Run §e/px rollback <time>§c first.");
            return;
        }
        // A job older than 300,000 ms is rejected; one exactly 300,000 ms old still passes.
        if (System.currentTimeMillis() - job.createdAt > PREVIEW_TTL) {
            Msg.err(sender, "Preview expired (>5 min). Please run the command again.");
            return;
        }

        // The count shown is the size of the filtered job. applyBlockChanges may change fewer
        // blocks after it skips entries.
        Msg.info(sender, "Applying §e" + job.entries.size() + " §7block changes\u2026");

        // Block changes are applied through the global scheduler
        plugin.scheduler().runGlobal(() -> applyBlockChanges(sender, job.entries));
    }

    private void handleCancel(CommandSender sender) {
        if (pending.remove(senderKey(sender)) != null)
            Msg.info(sender, "Rollback cancelled.");
        else
            Msg.warn(sender, "No pending rollback to cancel.");
    }

    /**
     * Runs on the global scheduler. An entry is skipped if its world name is empty, its world is
     * not loaded, or its data does not parse as a material. Skipped entries are neither counted
     * nor marked as rolled back.
     */
    private void applyBlockChanges(CommandSender sender, List<LogEntry> entries) {
        int changed = 0;
        List<Integer> ids = new ArrayList<>();

        for (LogEntry e : entries) {
            if (e.getWorld() == null || e.getWorld().isEmpty()) continue;
            World world = Bukkit.getWorld(e.getWorld());
            if (world == null) continue;

            // A material is required for both actions, so a PLACE entry with unparseable data is
            // skipped even though it would only be cleared to air.
            Material mat = parseMaterial(e.getData());
            if (mat == null) continue;

            Block block = world.getBlockAt(e.getX(), e.getY(), e.getZ());

            // BREAK → restore old material; PLACE → set to AIR
            if (e.getAction() == BlockLogAction.BLOCK_BREAK) {
                // Anything that is not BLOCK_BREAK becomes air. After showPreview's filter, that
                // can only be BLOCK_PLACE.
                block.setType(mat);
            } else {
                block.setType(Material.AIR);
            }
            ids.add(e.getId());
            changed++;
        }

        // The result is reported before the database marking. If marking later fails, the failure
        // is only logged and those entries stay eligible for future previews.
        Msg.ok(sender, "Rolled back §e" + changed + " §ablock" + (changed == 1 ? "" : "s") + ".");

        // Mark entries as rolled back asynchronously so future previews skip them
        if (!ids.isEmpty()) {
            final List<Integer> finalIds = new ArrayList<>(ids);
            plugin.scheduler().runAsync(() -> {
                LogDatabase db = module.database();
                if (db == null) return;
                try {
                    db.markRolledBack(finalIds, true);
                } catch (Exception ex) {
                    plugin.getLogger().warning("[Rollback] markRolledBack failed: " + ex.getMessage());
                }
            });
        }
    }

    // ── Tab complete ──────────────────────────────────────────────────────────

    @Override
    public List<String> tabComplete(CommandSender sender, String[] args) {
        // The first argument suggests the keywords and sample durations in the format parseTime
        // accepts, filtered by the lowercased prefix.
        if (args.length == 1) {
            String pfx = args[0].toLowerCase();
            List<String> opts = new ArrayList<>();
            for (String s : List.of("confirm", "cancel", "help", "30m", "1h", "6h", "12h", "1d", "2d", "7d"))
                if (s.startsWith(pfx)) opts.add(s);
            return opts;
        }
        // Later arguments only complete the token being typed, matched against flag templates,
        // regardless of flags already given.
        if (args.length >= 2) {
            String last = args[args.length - 1].toLowerCase();
            List<String> opts = new ArrayList<>();
            for (String s : List.of("r:10", "r:50", "r:100", "p:", "--sel"))
                if (s.startsWith(last)) opts.add(s);
            return opts;
        }
        return Collections.emptyList();
    }

    // ── Help ──────────────────────────────────────────────────────────────────

    private void sendHelp(CommandSender sender) {
        Msg.header(sender, "/px rollback");
        Msg.cmd(sender, "/px rollback <time>",               "Preview all changes in current world");
        Msg.cmd(sender, "/px rollback <time> r:<radius>",    "Limit to radius around your position");
        Msg.cmd(sender, "/px rollback <time> p:<player>",    "Limit to a specific player's actions");
        Msg.cmd(sender, "/px rollback <time> --sel",         "Use WorldEdit selection as area");
        Msg.cmd(sender, "/px rollback confirm",              "Apply the previewed rollback");
        Msg.cmd(sender, "/px rollback cancel",               "Discard the pending preview");
        Msg.info(sender, "Combine flags: §e/px rollback 1h r:20 p:Steve");
        Msg.info(sender, "Time format: §e1h §730m §772d §7etc. To undo a rollback, use §e/px log restore§7.");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /**
     * Retrieves the player's current WorldEdit selection as {@code [minX, minY, minZ, maxX, maxY, maxZ]}.
     * Returns {@code null} if WorldEdit is absent or the player has no selection.
     * Uses reflection so WorldEdit is a soft dependency.
     */
    private static int[] getWorldEditSelection(org.bukkit.entity.Player player) {
        // Goes from WorldEdit's singleton through the Bukkit adapter, the session manager and the
        // player's session to the selection region for the player's current world. Any exception
        // along the chain is caught and yields null. That includes a failed class or method lookup
        // and an exception thrown by an invoked method, which reaches the catch wrapped by
        // reflection.
        try {
            Class<?> weClass      = Class.forName("com.sk89q.worldedit.WorldEdit");
            Object   weInstance   = weClass.getMethod("getInstance").invoke(null);
            Class<?> adapterClass = Class.forName("com.sk89q.worldedit.bukkit.BukkitAdapter");
            Object   localPlayer  = adapterClass.getMethod("adapt", org.bukkit.entity.Player.class)
                                         .invoke(null, player);
            Object   sessionManager = weClass.getMethod("getSessionManager").invoke(weInstance);
            Class<?> actorClass   = Class.forName("com.sk89q.worldedit.extension.platform.Actor");
            Object   localSession = sessionManager.getClass()
                                         .getMethod("get", actorClass)
                                         .invoke(sessionManager, localPlayer);
            Object   weWorld      = adapterClass.getMethod("adapt", org.bukkit.World.class)
                                         .invoke(null, player.getWorld());
            Class<?> worldIface   = Class.forName("com.sk89q.worldedit.world.World");
            Object   region       = localSession.getClass()
                                         .getMethod("getSelection", worldIface)
                                         .invoke(localSession, weWorld);
            if (region == null) return null;
            Object minPt = region.getClass().getMethod("getMinimumPoint").invoke(region);
            Object maxPt = region.getClass().getMethod("getMaximumPoint").invoke(region);
            // Each coordinate getter's result is cast to int through unboxing. Any other return
            // type would throw ClassCastException, which the catch also turns into null.
            int minX = (int) minPt.getClass().getMethod("getX").invoke(minPt);
            int minY = (int) minPt.getClass().getMethod("getY").invoke(minPt);
            int minZ = (int) minPt.getClass().getMethod("getZ").invoke(minPt);
            int maxX = (int) maxPt.getClass().getMethod("getX").invoke(maxPt);
            int maxY = (int) maxPt.getClass().getMethod("getY").invoke(maxPt);
            int maxZ = (int) maxPt.getClass().getMethod("getZ").invoke(maxPt);
            return new int[]{minX, minY, minZ, maxX, maxY, maxZ};
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Sums number-unit pairs into milliseconds and returns the current time minus that sum. For
     * "1h30m": 1 × 3,600,000 + 30 × 60,000 = 5,400,000 ms. Digits are buffered until a non-digit
     * arrives, which is read as the unit; s, m, h and d are recognised in either case.
     */
    private static long parseTime(String input) {
        if (input == null || input.isEmpty()) return 0L;
        long totalMs = 0;
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                num.append(c);
            } else if (num.length() > 0) {
                long n;
                // A digit run too long for a long is dropped. An unknown unit letter also drops
                // its number, because the buffer is cleared before the switch.
                try { n = Long.parseLong(num.toString()); } catch (NumberFormatException e) { num = new StringBuilder(); continue; }
                num = new StringBuilder();
                switch (Character.toLowerCase(c)) {
                    case 's' -> totalMs += n * 1_000L;
                    case 'm' -> totalMs += n * 60_000L;
                    case 'h' -> totalMs += n * 3_600_000L;
                    case 'd' -> totalMs += n * 86_400_000L;
                }
            }
        }
        // Trailing digits without a unit count as seconds, so "90" means 90,000 ms and "1h5" adds
        // 5 seconds to the hour.
        if (num.length() > 0) {
            try { totalMs += Long.parseLong(num.toString()) * 1_000L; } catch (NumberFormatException ignored) {}
        }
        // Zero signals invalid input to handlePreview, which rejects any result of 0 or less.
        return totalMs <= 0 ? 0L : System.currentTimeMillis() - totalMs;
    }

    /**
     * Takes the material name from the logged data, using the text before the first 'x' when that
     * 'x' appears after the first character; for example "stonex4" gives STONE. The name is
     * uppercased, and an unknown name or empty data gives null.
     */
    private static Material parseMaterial(String data) {
        if (data == null || data.isEmpty()) return null;
        String name = data;
        int xi = data.indexOf('x');
        if (xi > 0) name = data.substring(0, xi);
        try { return Material.valueOf(name.toUpperCase()); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Formats the time truncated to a single unit: 59,999 ms gives "59s", 3,600,000 gives "1h",
     * and 172,800,000 gives "2d".
     */
    private static String humanTime(long ms) {
        long s = ms / 1000;
        if (s < 60)   return s + "s";
        long m = s / 60;
        if (m < 60)   return m + "m";
        long h = m / 60;
        if (h < 24)   return h + "h";
        return (h / 24) + "d";
    }

    /**
     * A player is keyed by their own UUID. Every non-player sender maps to the same constant UUID,
     * so all of them share one pending slot.
     */
    private static java.util.UUID senderKey(CommandSender sender) {
        return sender instanceof org.bukkit.entity.Player p
                ? p.getUniqueId()
                : new java.util.UUID(0L, 0L);
    }

    /**
     * Holds the filtered entries of one preview and the time the job was created, which
     * handleConfirm compares against PREVIEW_TTL.
     */
    private static final class PendingRollback {
        final List<LogEntry> entries;
        final long           createdAt;
        PendingRollback(List<LogEntry> entries) {
            this.entries   = entries;
            this.createdAt = System.currentTimeMillis();
        }
    }
}
