/*
 * Records player block breaks and places, container item moves, and optionally chat and commands
 * into a SQLite file or a MySQL database. Event handlers and log() only build LogEntry records and
 * offer them to a bounded queue. A repeating async task drains that queue to the database in
 * batches, and a daily task deletes old rows. onEnable must open the database and read config
 * before it schedules the flush, because the flush interval comes from config. onDisable undoes
 * everything and writes whatever is still queued. Inspect mode is a set of player UUIDs that
 * InspectListener consults.
 */
package dev.belrirex.performancex.modules.blocklogger;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.hosting.SharedHostingDetector;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.modules.blocklogger.commands.BlockLoggerCommand;
import dev.belrirex.performancex.modules.blocklogger.commands.InspectSubcommand;
import dev.belrirex.performancex.modules.blocklogger.commands.RollbackSubcommand;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * BlockLogger module — SQLite/MySQL logging of block-breaks, block-places, container
 * takes/puts, and optionally chat/commands.
 *
 * <h3>Key design decisions</h3>
 * <ul>
 *   <li>Log entries are queued in a {@link LinkedBlockingQueue} and batch-inserted
 *       every {@code write-interval-seconds} seconds on an async task.</li>
 *   <li>Listeners are registered manually so they can be unregistered cleanly on disable.</li>
 * </ul>
 */
public final class BlockLoggerModule extends AbstractModule implements Listener {

    public static final String ID = "block-logger";

    // ── Config fields (cached) ────────────────────────────────────────────────

    private boolean   logBlockBreak = true;
    private boolean   logBlockPlace = true;
    private boolean   logContainer = true;
    private boolean   logChat = false;
    private boolean   logCommands = false;
    private int       maxQueryResults = 100;
    private int       maxRadius = 100;
    private int       writeBatchSize = 500;
    private int       writeIntervalSecs = 2;
    private int       purgeAfterDays = 30;
    /**
     * The set is synchronized because it is read from the chat handler, which may run off the main
     * thread, as well as from main-thread handlers.
     */
    private final Set<String> worldBlacklist = Collections.synchronizedSet(new HashSet<>());

    // ── Runtime state ─────────────────────────────────────────────────────────

    private LogDatabase db;

    /** Players in inspect mode. Uses synchronized set for cross-thread safety. */
    private final Set<UUID> inspectors = Collections.synchronizedSet(new HashSet<>());

    /** Registered inspect listener — unregistered separately from this. */
    private InspectListener inspectListener;

    /** Pending log entries waiting to be flushed to the database. */
    private final LinkedBlockingQueue<LogEntry> writeQueue =
            new LinkedBlockingQueue<>(10_000);

    /**
     * Both handles are null while the module is disabled; purgeTask also stays null when
     * purge-after-days is zero or negative at enable time.
     */
    private TaskHandle writeTask;
    private TaskHandle purgeTask;

    // ── Constructor ───────────────────────────────────────────────────────────

    public BlockLoggerModule(final PerformanceXPlugin plugin) {
        super(plugin);
    }

    // ── AbstractModule ────────────────────────────────────────────────────────

    @Override public String id()          { return ID; }
    @Override public String displayName() { return "Block Logger"; }

    @Override
    protected void onEnable() throws Exception {
        // Open database
        final FileConfiguration rawCfg =
                plugin.configManager().getModuleConfig(ID);
        // Any value other than "mysql", including a misspelling, falls back to the SQLite file
        // under the plugin's data folder.
        final String storageType = rawCfg.getString("storage.type", "sqlite").toLowerCase();

        if ("mysql".equals(storageType)) {
            final String host     = rawCfg.getString("storage.mysql.host",     "localhost");
            final int    port     = rawCfg.getInt   ("storage.mysql.port",     3306);
            final String dbName   = rawCfg.getString("storage.mysql.database", "performancex");
            final String user     = rawCfg.getString("storage.mysql.username", "root");
            final String pass     = rawCfg.getString("storage.mysql.password", "");
            db = LogDatabase.forMySQL(host, port, dbName, user, pass, plugin.getLogger());
        } else {
            final File dataDir = new File(plugin.getDataFolder(), "data");
            dataDir.mkdirs();
            final File dbFile = new File(dataDir, "block-log.db");
            db = LogDatabase.forSQLite(dbFile, plugin.getLogger());
        }
        // The database is opened before any listener is registered, so entries logged from the
        // first event on have a database to be flushed into.
        db.open();

        // readConfig must run before the scheduling below, which reads writeIntervalSecs: 2
        // seconds becomes 40 ticks, or 200 ticks with the shared-hosting default of 10.
        readConfig();

        // Background write flush task
        final long intervalTicks = writeIntervalSecs * 20L;
        // The first flush runs after 40 ticks, then every intervalTicks. The interval is fixed
        // when the task is scheduled here, not on reload.
        writeTask = plugin.scheduler().repeatAsync(
                40L, intervalTicks,
                new Runnable() { @Override public void run() { flushQueue(); } });

        // Daily auto-purge (every 24 hours = 1728000 ticks)
        if (purgeAfterDays > 0) {
            // 20 × 60 × 60 × 24 = 1,728,000 ticks; the first purge runs a full day after enabling,
            // not at startup.
            final long dayTicks = 20L * 60 * 60 * 24;
            purgeTask = plugin.scheduler().repeatAsync(
                    dayTicks, dayTicks,
                    new Runnable() { @Override public void run() { runPurge(); } });
        }

        // Register event listeners
        Bukkit.getPluginManager().registerEvents(this, plugin);

        // Register inspect listener
        inspectListener = new InspectListener(this, plugin);
        Bukkit.getPluginManager().registerEvents(inspectListener, plugin);

        // Register /px log subcommand
        if (plugin.rootCommand() != null) {
            // The three subcommands are registered only when the root command exists; onDisable
            // removes them by the names log, inspect and rollback.
            plugin.rootCommand().register(new BlockLoggerCommand(this, plugin));
            plugin.rootCommand().register(new InspectSubcommand(plugin, this));
            plugin.rootCommand().register(new RollbackSubcommand(plugin, this));
        }

        plugin.getLogger().info("[BlockLogger] Enabled. Storage: "
                + storageType + ", auto-purge: " + purgeAfterDays + "d");
    }

    /**
     * onDisable is synchronized on the module, the same lock flushQueue holds, so the shutdown
     * drain cannot interleave with a flush that is already inserting.
     */
    @Override
    protected synchronized void onDisable() throws Exception {
        // Unregister events
        inspectors.clear();
        // Listeners are removed before the queue is drained, so registered handlers stop adding
        // entries first.
        HandlerList.unregisterAll(this);
        if (inspectListener != null) {
            HandlerList.unregisterAll(inspectListener);
            inspectListener = null;
        }

        // Unregister sub-command
        try {
            // Any error while unregistering commands is swallowed, so task cancellation, the final
            // flush and the database close still run.
            if (plugin.rootCommand() != null) {
                plugin.rootCommand().unregister("log");
                plugin.rootCommand().unregister("inspect");
                plugin.rootCommand().unregister("rollback");
            }
        } catch (Throwable ignored) {}

        // Cancel background tasks
        if (writeTask != null) { writeTask.cancel(); writeTask = null; }
        // Tasks are cancelled before the drain so that no scheduled flush competes with it for
        // entries.
        if (purgeTask != null) { purgeTask.cancel(); purgeTask = null; }

        // Flush remaining queue synchronously before closing DB
        final List<LogEntry> remaining = new ArrayList<>();
        // Unlike flushQueue, this drains everything with no batch-size cap and inserts it as one
        // batch; if that insert fails, the entries are only reported.
        writeQueue.drainTo(remaining);
        if (!remaining.isEmpty() && db != null) {
            try {
                db.batchInsert(remaining);
            } catch (final Exception ex) {
                plugin.getLogger().warning("[BlockLogger] Failed to flush queue on shutdown: " + ex.getMessage());
            }
        }

        // db is set to null after closing. queryAtBlock, flushQueue and runPurge test a local copy
        // of it and return early instead of using the closed connection.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @Override
    public void reload() {
        // reload re-reads options only; the storage type and the database connection stay as
        // opened in onEnable.
        readConfig();
    }

    // ── Config ────────────────────────────────────────────────────────────────

    private void readConfig() {
        final FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);

        logBlockBreak = cfg.getBoolean("log-block-break", true);
        logBlockPlace = cfg.getBoolean("log-block-place", true);
        logContainer  = cfg.getBoolean("log-container",   true);
        logChat       = cfg.getBoolean("log-chat",        false);
        logCommands   = cfg.getBoolean("log-commands",    false);

        final ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        // positiveInt receives the raw configured value plus a fallback of 100, which applies when
        // the configured number is rejected.
        maxQueryResults  = v.positiveInt("max-query-results", cfg.getInt("max-query-results", 100), 100);
        maxRadius        = v.positiveInt("max-radius",        cfg.getInt("max-radius",        100), 100);

        // Shared hosting lowers the batch size to 100 and stretches the flush interval to 10
        // seconds. Otherwise it is 500 every 2 seconds, so the steady write ceiling is 10 or 250
        // entries per second.
        final boolean shared = SharedHostingDetector.get().isSharedHosting();
        writeBatchSize   = v.positiveInt("write-batch-size",        cfg.getInt("write-batch-size",        shared ? 100 : 500), shared ? 100 : 500);
        writeIntervalSecs= v.positiveInt("write-interval-seconds",  cfg.getInt("write-interval-seconds",  shared ? 10  : 2),   shared ? 10  : 2);
        // This value is not validated: zero or a negative number turns purging off, both when
        // onEnable schedules the task and when runPurge checks it.
        purgeAfterDays   = cfg.getInt("purge-after-days", 30);

        final List<String> bl = cfg.getStringList("world-blacklist");
        // The clear and refill happen under the set's own lock, which its contains() also takes,
        // so a concurrent reader sees either the old list or the new one.
        synchronized (worldBlacklist) {
            worldBlacklist.clear();
            for (int i = 0; i < bl.size(); i++) {
                worldBlacklist.add(bl.get(i));
            }
        }
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** True if the player is currently in inspector mode. */
    public boolean isInspecting(final Player player) {
        return inspectors.contains(player.getUniqueId());
    }

    /** Toggle or force inspector mode on a player. */
    public void setInspecting(final Player player, final boolean enable) {
        if (enable) {
            inspectors.add(player.getUniqueId());
        } else {
            inspectors.remove(player.getUniqueId());
        }
    }

    /** Enqueue a log entry for async writing. */
    public void log(final String actor, final BlockLogAction action,
                    final String world, final int x, final int y, final int z,
                    final String data) {
        // The timestamp is taken when the event is logged, not when its batch is written, so a
        // delayed flush does not shift recorded times.
        final LogEntry entry = new LogEntry(
                System.currentTimeMillis(), actor, action, world, x, y, z, data);
        // offer never blocks. Once 10,000 entries are waiting, each further entry is dropped with
        // a warning, so event handlers never wait on the database.
        final boolean offered = writeQueue.offer(entry);
        if (!offered) {
            plugin.getLogger().warning("[BlockLogger] Write queue full — dropping entry for " + actor);
        }
    }

    /** The database instance — may be null if module is disabled. */
    public LogDatabase database() { return db; }

    public int maxQueryResults() { return maxQueryResults; }
    public int maxRadius()        { return maxRadius; }

    /**
     * Query up to {@code limit} entries that exactly match (world, x, y, z).
     * Runs synchronously; call from an async thread.
     */
    public List<LogEntry> queryAtBlock(final String world, final int x, final int y,
                                       final int z, final int limit) throws Exception {
        // A local copy is read once, so the null check and the query use the same instance even if
        // onDisable clears the field meanwhile.
        final LogDatabase local = db;
        if (local == null) return new ArrayList<>();
        // Fetch a generous window and filter in-memory by exact coordinates
        final List<LogEntry> raw = local.query(null, world, x, y, z, 1, 0L, null, limit * 7);
        final List<LogEntry> exact = new ArrayList<>();
        // The query asks for seven times the limit, for example 70 rows for a limit of 10. In
        // returned order, it keeps rows whose coordinates equal the block until it has limit exact
        // matches.
        for (int i = 0; i < raw.size() && exact.size() < limit; i++) {
            final LogEntry e = raw.get(i);
            if (e.getX() == x && e.getY() == y && e.getZ() == z) {
                exact.add(e);
            }
        }
        return exact;
    }

    // ── Write queue flush ─────────────────────────────────────────────────────

    private synchronized void flushQueue() {
        final LogDatabase local = db;
        // isEmpty is only a quick exit; the later empty check still covers a queue emptied between
        // the two calls.
        if (local == null || writeQueue.isEmpty()) return;

        final List<LogEntry> batch = new ArrayList<>(writeBatchSize);
        // At most writeBatchSize entries move per run: with a backlog of 1,200 and a batch size of
        // 500, it takes three runs (500, 500, 200).
        writeQueue.drainTo(batch, writeBatchSize);
        if (batch.isEmpty()) return;

        try {
            // On failure the drained batch is reported as a warning and not put back on the queue.
            local.batchInsert(batch);
        } catch (final Exception ex) {
            plugin.getLogger().warning("[BlockLogger] Batch insert failed: " + ex.getMessage());
        }
    }

    // ── Auto-purge ────────────────────────────────────────────────────────────

    private void runPurge() {
        final LogDatabase local = db;
        if (local == null || purgeAfterDays <= 0) return;
        // With 30 days the cutoff is now minus 2,592,000,000 ms, which is beyond the int range, so
        // the product is computed in long.
        final long cutoff = System.currentTimeMillis()
                - ((long) purgeAfterDays * 86_400_000L);
        try {
            final int deleted = local.purge(cutoff);
            if (deleted > 0) {
                plugin.getLogger().info("[BlockLogger] Purged " + deleted
                        + " entries older than " + purgeAfterDays + " days.");
            }
        } catch (final Exception ex) {
            plugin.getLogger().warning("[BlockLogger] Purge failed: " + ex.getMessage());
        }
    }

    // ── Event handlers ────────────────────────────────────────────────────────

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(final BlockBreakEvent event) {
        // Each handler checks its flag at call time, so a reload that changes a log option takes
        // effect without re-registering listeners.
        if (!logBlockBreak) return;
        final Player player = event.getPlayer();
        if (player == null) return;

        final Block block = event.getBlock();
        final String world = block.getWorld().getName();
        // Blacklist entries are compared to the exact world name.
        if (worldBlacklist.contains(world)) return;

        // At MONITOR priority with ignoreCancelled, the entry is queued only if no listener has
        // cancelled the event; the data is the block's material name.
        log(player.getName(), BlockLogAction.BLOCK_BREAK,
                world, block.getX(), block.getY(), block.getZ(),
                block.getType().name());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(final BlockPlaceEvent event) {
        if (!logBlockPlace) return;
        final Player player = event.getPlayer();
        if (player == null) return;

        final Block block = event.getBlock();
        final String world = block.getWorld().getName();
        if (worldBlacklist.contains(world)) return;

        log(player.getName(), BlockLogAction.BLOCK_PLACE,
                world, block.getX(), block.getY(), block.getZ(),
                block.getType().name());
    }

    /**
     * Sorts one click into a take from or a put into the container, picks the stack that moved,
     * and logs it at the container's block location; other clicks return without logging.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInventoryClick(final InventoryClickEvent event) {
        if (!logContainer) return;

        final HumanEntity human = event.getWhoClicked();
        if (!(human instanceof Player)) return;
        final Player player = (Player) human;

        // Only track clicks in container inventories (not player inventory)
        final Inventory top = event.getInventory();
        if (top == null) return;

        final InventoryType type = top.getType();
        // Only the nine container types in isTrackedContainer are logged; any other open inventory
        // is ignored.
        if (!isTrackedContainer(type)) return;

        // Determine if this is a take or put based on click type
        final ClickType click = event.getClick();
        final BlockLogAction action;
        ItemStack item;

        // Raw slot numbers start with the top inventory, so a raw slot below its size is a click
        // inside the container; higher numbers are the player's own inventory shown below it.
        if (event.getRawSlot() < top.getSize()) {
            // Click is in the container part
            item = event.getCurrentItem();
            if (click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT) {
                // Shift-click out of container: "take"
                action = BlockLogAction.CONTAINER_TAKE;
            } else if (click == ClickType.LEFT || click == ClickType.RIGHT
                    || click == ClickType.MIDDLE || click == ClickType.NUMBER_KEY
                    || click == ClickType.DROP || click == ClickType.CONTROL_DROP) {
                final ItemStack cursor = event.getCursor();
                final boolean cursorHasItem = cursor != null && cursor.getType() != Material.AIR;
                final boolean slotHasItem = item != null && item.getType() != Material.AIR;
                // With a full cursor and an empty slot, this logs a put of the cursor stack. If
                // the slot holds an item, it logs a take even when the cursor also holds one:
                // swapping 5 dirt in hand with 12 stone in the slot logs STONEx12 taken.
                if (cursorHasItem && !slotHasItem) {
                    // Placing cursor item into an empty container slot
                    action = BlockLogAction.CONTAINER_PUT;
                    item = cursor;
                } else if (slotHasItem) {
                    // Take from slot
                    action = BlockLogAction.CONTAINER_TAKE;
                } else {
                    return; // Nothing moved
                }
            } else {
                return; // Skip unknown click types
            }
        } else {
            // Click is in the player inventory part: only shift-clicks move items in
            if (click == ClickType.SHIFT_LEFT || click == ClickType.SHIFT_RIGHT) {
                // From the player's side, only a shift-click pushes the clicked stack into the
                // container.
                action = BlockLogAction.CONTAINER_PUT;
                item = event.getCurrentItem();
            } else {
                return;
            }
        }

        // This drops shift-clicks and take clicks on an empty slot, where no item moved.
        if (item == null || item.getType() == Material.AIR) return;

        // Get container location
        final Location loc = top.getLocation();
        final String world;
        final int    bx, by, bz;
        // Inventories with no block location fall back to an empty world name and coordinates 0,
        // 0, 0, and still go through the blacklist check.
        if (loc != null && loc.getWorld() != null) {
            world = loc.getWorld().getName();
            bx = loc.getBlockX();
            by = loc.getBlockY();
            bz = loc.getBlockZ();
        } else {
            world = "";
            bx = by = bz = 0;
        }

        if (worldBlacklist.contains(world)) return;

        // The data records the material and the clicked stack's size at click time; for example,
        // 12 diamonds become "DIAMONDx12".
        final String data = item.getType().name() + "x" + item.getAmount();
        log(player.getName(), action, world, bx, by, bz, data);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerChat(final AsyncPlayerChatEvent event) {
        // This event may fire off the main thread. It only reads the flag, the player's world and
        // the message, and hands them off through the thread-safe queue.
        if (!logChat) return;
        final Player player = event.getPlayer();
        // Use player world since message cannot be in a specific block
        final String world = player.getWorld().getName();
        if (worldBlacklist.contains(world)) return;
        // Chat and command entries have no block, so they use coordinates 0, 0, 0 with the text as
        // data.
        log(player.getName(), BlockLogAction.CHAT, world, 0, 0, 0, event.getMessage());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCommand(final PlayerCommandPreprocessEvent event) {
        if (!logCommands) return;
        final Player player = event.getPlayer();
        final String world  = player.getWorld().getName();
        if (worldBlacklist.contains(world)) return;
        // The command line as typed, including its leading slash, is stored as data.
        log(player.getName(), BlockLogAction.COMMAND, world, 0, 0, 0, event.getMessage());
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static boolean isTrackedContainer(final InventoryType type) {
        // Exactly nine inventory types return true; every other type, including the player's own
        // inventory, is not logged.
        switch (type) {
            case CHEST:
            case HOPPER:
            case FURNACE:
            case BLAST_FURNACE:
            case SMOKER:
            case BARREL:
            case DROPPER:
            case DISPENSER:
            case SHULKER_BOX:
                return true;
            default:
                return false;
        }
    }
}
