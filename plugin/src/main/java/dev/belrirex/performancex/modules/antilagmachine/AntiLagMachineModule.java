/*
 * Watches block and entity events for runaway activity and reacts when it goes over configured
 * limits. Piston moves and fluid flow are rated per block position, falling blocks per chunk, and
 * TNT explosions by counting primed TNT in the chunk. On a hit, onDetection counts it and may mark
 * the key as suppressed for a time or schedule the block to be broken. logDetection then reports
 * it to the webhook, DiscordSRV, the server log and admin notifications. Event threads and an
 * async cleanup task share the trackers and suppression map, so these live in concurrent maps.
 */
package dev.belrirex.performancex.modules.antilagmachine;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.module.AbstractModule;
import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.integrations.CoreProtectIntegration;
import dev.belrirex.performancex.integrations.DiscordSRVIntegration;
import dev.belrirex.performancex.modules.antilagmachine.commands.LagMachineSubcommand;
import dev.belrirex.performancex.modules.notifications.NotificationModule;
import dev.belrirex.performancex.modules.notifications.NotificationType;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.entity.EntityChangeBlockEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

/**
 * Anti-Lag Machine Protection.
 * Detects piston spam, fluid flow cascades, falling block spam,
 * and TNT chain reactions.
 */
public final class AntiLagMachineModule extends AbstractModule implements Listener {

    public static final String ID = "anti-lag-machine";

    /**
     * Piston and fluid trackers are keyed by locationKey and the falling-block tracker by
     * chunkKey. Each uses a five-second window, so a rate is the event count in the last five
     * seconds divided by five.
     */
    private final RateTracker pistonTracker = new RateTracker(5);
    private final RateTracker fluidTracker = new RateTracker(5);
    private final RateTracker fallingBlockTracker = new RateTracker(5);
    /**
     * Maps a chunk key to the primed TNT count that onEntityExplode last saw in that chunk; every
     * cleanup run empties it.
     */
    private final ConcurrentHashMap<Long, AtomicInteger> tntPerChunk = new ConcurrentHashMap<>();
    /**
     * Maps a key to the epoch millisecond until which it counts as suppressed. Block-position keys
     * and chunk keys share this one map.
     */
    private final ConcurrentHashMap<Long, Long> suppressed = new ConcurrentHashMap<>();

    private TaskHandle cleanupTask;

    // Config
    private boolean pistonEnabled = true;
    private int pistonMaxPerSecond = 10;
    private String pistonAction = "cancel";
    /**
     * Also used as the suppression length for fluid, falling-block and explosion detections, not
     * only for pistons.
     */
    private long pistonSuppressionMs = 30000L;

    private boolean fluidEnabled = true;
    private int fluidMaxPerSecond = 20;
    private String fluidAction = "cancel";

    private boolean fallingEnabled = true;
    private int fallingMaxPerChunkPerSecond = 50;
    private String fallingAction = "cancel";

    private boolean explosionEnabled = true;
    private int maxTntPerChunk = 10;
    private String explosionAction = "cancel";

    private boolean logDetections = true;
    private int maxLogsPerMinute = 5;
    private boolean notifyAdmins = true;

    /**
     * Counts log lines since lastLogMinuteReset, which logDetection moves forward once more than
     * 60 seconds have passed.
     */
    private final AtomicInteger logCountThisMinute = new AtomicInteger(0);
    private volatile long lastLogMinuteReset = System.currentTimeMillis();

    private final Set<String> disabledWorlds = new HashSet<>();
    /**
     * Only written inside synchronized(this) in onDetection, because volatile alone does not make
     * ++ atomic; it is read without locking.
     */
    private volatile int totalDetections;

    public AntiLagMachineModule(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String displayName() { return "Anti-Lag Machine"; }

    @Override
    protected void onEnable() throws Exception {
        readConfig();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Cleanup runs off the main thread with 1200 as both delay and period, pruning tracker
        // windows and expired suppressions.
        cleanupTask = plugin.scheduler().repeatAsync(1200L, 1200L, new Runnable() { @Override public void run() {

            cleanup();
        } });
        // The subcommand is only registered when the root command exists; onDisable removes it
        // again by the name lagmachine.
        if (plugin.rootCommand() != null) {
            plugin.rootCommand().register(new LagMachineSubcommand(plugin));
        }
    }

    @Override
    public void reload() {
        // The old task is cancelled first, so a reload never leaves two cleanup loops running.
        if (cleanupTask != null) cleanupTask.cancel();
        readConfig();
        cleanupTask = plugin.scheduler().repeatAsync(1200L, 1200L, new Runnable() { @Override public void run() {

            cleanup();
        } });
    }

    @Override
    protected void onDisable() throws Exception {
        // The listener is unregistered before the maps it writes to are cleared, which stops new
        // events first.
        HandlerList.unregisterAll(this);
        if (cleanupTask != null) { cleanupTask.cancel(); cleanupTask = null; }
        pistonTracker.clear();
        fluidTracker.clear();
        fallingBlockTracker.clear();
        tntPerChunk.clear();
        suppressed.clear();
        try { if (plugin.rootCommand() != null) plugin.rootCommand().unregister("lagmachine"); } catch (Throwable ignored) {}
    }

    public int totalDetections() { return totalDetections; }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonExtend(BlockPistonExtendEvent event) {
        if (!pistonEnabled) return;
        // Recording comes before the check, so the move that pushes the rate over the limit is
        // itself cancelled when the action is cancel or break. Later moves stay cancelled until
        // the suppression expires, and they still count toward the rate.
        handlePiston(event.getBlock());
        if (isSuppressed(event.getBlock())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onPistonRetract(BlockPistonRetractEvent event) {
        if (!pistonEnabled) return;
        handlePiston(event.getBlock());
        if (isSuppressed(event.getBlock())) event.setCancelled(true);
    }

    private void handlePiston(Block block) {
        if (isDisabledWorld(block.getWorld())) return;
        long key = locationKey(block);
        int rate = pistonTracker.record(key);
        // The limit is strict. With the default of 10 and the five-second window, the rate must
        // reach 11, which needs 55 moves of this piston within the last five seconds.
        if (rate > pistonMaxPerSecond) {
            onDetection("Piston spam", block, pistonAction, key);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onFluidFlow(BlockFromToEvent event) {
        if (!fluidEnabled) return;
        Block source = event.getBlock();
        if (isDisabledWorld(source.getWorld())) return;
        long key = locationKey(source);
        // Suppression is checked before recording, so flow from a suppressed block neither
        // proceeds nor adds to its rate.
        if (isSuppressed(key)) { event.setCancelled(true); return; }
        int rate = fluidTracker.record(key);
        if (rate > fluidMaxPerSecond) {
            onDetection("Fluid flow cascade", source, fluidAction, key);
            // With the break action the triggering flow is not cancelled here. Later flow from
            // this block is cancelled through the suppression set in onDetection.
            if ("cancel".equals(fluidAction)) event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onFallingBlock(EntityChangeBlockEvent event) {
        if (!fallingEnabled) return;
        org.bukkit.entity.Entity entity = event.getEntity();
        String typeName = entity.getType().name();
        // Only falling-block entities are counted, matched by the name of the entity type; other
        // block-changing entities pass untouched.
        if (!"FALLING_BLOCK".equals(typeName)) return;
        if (isDisabledWorld(entity.getWorld())) return;
        // Rated per chunk of the entity's location, so falling blocks spread over one chunk all
        // add to the same rate.
        long chunkKey = chunkKey(entity.getLocation());
        int rate = fallingBlockTracker.record(chunkKey);
        if (rate > fallingMaxPerChunkPerSecond) {
            onDetection("Falling block cascade", event.getBlock(), fallingAction, chunkKey);
            if ("cancel".equals(fallingAction)) event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        if (!explosionEnabled) return;
        org.bukkit.entity.Entity entity = event.getEntity();
        if (!(entity instanceof org.bukkit.entity.TNTPrimed)) return;
        if (isDisabledWorld(entity.getWorld())) return;
        long chunkKey = chunkKey(entity.getLocation());
        // Using get and then putIfAbsent keeps one counter per chunk even if two explosions create
        // it at once.
        AtomicInteger counter = tntPerChunk.get(chunkKey);
        if (counter == null) {
            counter = new AtomicInteger(0);
            AtomicInteger existing = tntPerChunk.putIfAbsent(chunkKey, counter);
            if (existing != null) counter = existing;
        }
        int count;
        Chunk chunk = entity.getLocation().getChunk();
        int tntCount = 0;
        // The count is the primed TNT now in the chunk. It is recounted on every explosion and
        // stored over the old value, not added to it.
        for (org.bukkit.entity.Entity e : chunk.getEntities()) {
            if (e instanceof org.bukkit.entity.TNTPrimed) tntCount++;
        }
        count = tntCount;
        counter.set(count);
        if (count > maxTntPerChunk) {
            // With a null block, the break action does nothing here, and the report carries no
            // coordinates or builder.
            onDetection("TNT chain reaction (" + count + " primed)", null, explosionAction, chunkKey);
            // Clearing the block list keeps the explosion but stops it from destroying blocks.
            if ("cancel".equals(explosionAction)) event.blockList().clear();
        }
    }

    /**
     * Both cancel and break mark the key as suppressed for the piston suppression length. Break
     * also schedules breakNaturally through the scheduler's runAtRegion for the block's location
     * and swallows any error it throws.
     */
    private void onDetection(String type, Block block, String action, long key) {
        synchronized (this) { totalDetections++; }
        if ("cancel".equals(action) || "break".equals(action)) {
            suppressed.put(key, System.currentTimeMillis() + pistonSuppressionMs);
        }
        if ("break".equals(action) && block != null) {
            plugin.scheduler().runAtRegion(block.getLocation(), new Runnable() { @Override public void run() {
                try { block.breakNaturally(); } catch (Throwable ignored) {}
            } });
        }
        logDetection(type, block);
    }

    private void logDetection(String type, Block block) {
        // The builder name comes from CoreProtect when it is enabled and returns a placer.
        // Otherwise it stays empty, and the webhook gets an empty player field.
        String placer = "";
        if (block != null && plugin.integrationManager() != null) {
            try {
                CoreProtectIntegration cp = plugin.integrationManager().as("coreprotect", CoreProtectIntegration.class);
                if (cp != null && cp.isEnabled()) {
                    String p = cp.getBlockPlacer(block.getLocation());
                    if (p != null) placer = p;
                }
            } catch (Throwable ignored) {}
        }
        // The webhook and DiscordSRV messages go out on every detection. Only the log line and
        // admin notifications below are limited by log_detections and the per-minute cap.
        plugin.fireWebhook("lag_machine",
            "type", type,
            "world", block != null ? block.getWorld().getName() : "",
            "x", block != null ? String.valueOf(block.getX()) : "",
            "y", block != null ? String.valueOf(block.getY()) : "",
            "z", block != null ? String.valueOf(block.getZ()) : "",
            "player", placer
        );

        // DiscordSRV
        if (plugin.integrationManager() != null) {
            try {
                DiscordSRVIntegration dsrv = plugin.integrationManager().as("discordsrv", DiscordSRVIntegration.class);
                if (dsrv != null && dsrv.isEnabled()) {
                    // Without a block the location reads unknown; the Builder line is added only
                    // when a placer was found.
                    String loc = block != null ? (block.getWorld().getName() + " " + block.getX() + "," + block.getY() + "," + block.getZ()) : "unknown";
                    String desc = "Type: " + type + "\nLocation: " + loc;
                    if (!placer.isEmpty()) desc += "\nBuilder: " + placer;
                    dsrv.sendEvent("lag_machine", "Lag Machine Detected", desc);
                }
            } catch (Throwable ignored) {}
        }

        if (!logDetections) return;
        long now = System.currentTimeMillis();
        // Fixed-window limit: the counter resets only once more than 60 seconds have passed since
        // the last reset.
        if (now - lastLogMinuteReset > 60_000L) {
            logCountThisMinute.set(0);
            lastLogMinuteReset = now;
        }
        // The counter keeps growing past the cap. With maxLogsPerMinute at 5, the sixth and later
        // calls in the same minute return here.
        if (logCountThisMinute.incrementAndGet() > maxLogsPerMinute) return;
        String msg = "Lag machine detected: " + type;
        if (block != null) {
            msg += " at " + block.getWorld().getName() + " " + block.getX() + "," + block.getY() + "," + block.getZ();
        }
        plugin.getLogger().warning(msg);
        if (notifyAdmins) {
            NotificationModule notifs = notificationModule();
            if (notifs != null) {
                notifs.notifyAll(NotificationType.SYSTEM, "<yellow>[PerformanceX] <gray>Lag machine detected: " + type);
            }
        }
    }

    private boolean isSuppressed(Block block) { return isSuppressed(locationKey(block)); }
    /**
     * An expired entry is removed when read, so a key stops being suppressed at its first check
     * after the deadline, even before cleanup runs.
     */
    private boolean isSuppressed(long key) {
        Long until = suppressed.get(key);
        if (until == null) return false;
        if (System.currentTimeMillis() < until) return true;
        suppressed.remove(key);
        return false;
    }

    /**
     * Both the stored names and the world name are lowercased, so the match ignores case.
     */
    private boolean isDisabledWorld(World world) { return disabledWorlds.contains(world.getName().toLowerCase()); }

    /**
     * Packs x and z into 26 bits each and y into the low 12 bits. Negative values keep their
     * two's-complement low bits, so y -64 becomes 4032. The key holds no world, so the same
     * coordinates in different worlds share a key.
     */
    private static long locationKey(Block block) {
        long x = block.getX(); long z = block.getZ(); long y = block.getY();
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    /**
     * The top 16 bits hold low bits of the world name's hash, followed by 24 bits each for chunk x
     * and z. The shift by 4 floors, so block x 35 gives chunk 2, and block x -1 gives chunk -1,
     * stored as 0xFFFFFF.
     */
    private static long chunkKey(Location loc) {
        int cx = loc.getBlockX() >> 4;
        int cz = loc.getBlockZ() >> 4;
        long wh = (long)(loc.getWorld().getName().hashCode()) & 0xFFFF;
        return (wh << 48) | ((cx & 0xFFFFFFL) << 24) | (cz & 0xFFFFFFL);
    }

    /**
     * Returns null unless the module registered as notifications is an enabled NotificationModule.
     */
    private NotificationModule notificationModule() {
        Object o = plugin.moduleManager().all().get("notifications");
        return o instanceof NotificationModule && ((NotificationModule) o).isEnabled() ? (NotificationModule) o : null;
    }

    /**
     * Drops tracker windows idle for over two window lengths, removes suppressions past their
     * deadline and clears all TNT counts.
     */
    private void cleanup() {
        pistonTracker.cleanup();
        fluidTracker.cleanup();
        fallingBlockTracker.cleanup();
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, Long>> it = suppressed.entrySet().iterator();
        while (it.hasNext()) if (now > it.next().getValue()) it.remove();
        tntPerChunk.clear();
    }

    /**
     * A missing section keeps the current values rather than restoring defaults. Actions are
     * lowercased, so matching them against cancel and break ignores case.
     */
    private void readConfig() {
        FileConfiguration cfg = plugin.configManager().getModuleConfig(ID);
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        ConfigurationSection piston = cfg.getConfigurationSection("piston");
        if (piston != null) {
            pistonEnabled = piston.getBoolean("enabled", true);
            pistonMaxPerSecond = v.positiveInt("piston.max_per_second", piston.getInt("max_per_second", 10), 10);
            pistonAction = piston.getString("action", "cancel").toLowerCase();
            // Seconds are converted to milliseconds here, once, for the suppression deadline.
            pistonSuppressionMs = v.positiveLong("piston.suppression_seconds", piston.getLong("suppression_seconds", 30L), 30L) * 1000L;
        }
        ConfigurationSection fluid = cfg.getConfigurationSection("fluid_flow");
        if (fluid != null) {
            fluidEnabled = fluid.getBoolean("enabled", true);
            fluidMaxPerSecond = v.positiveInt("fluid_flow.max_per_second", fluid.getInt("max_per_second", 20), 20);
            fluidAction = fluid.getString("action", "cancel").toLowerCase();
        }
        ConfigurationSection falling = cfg.getConfigurationSection("falling_blocks");
        if (falling != null) {
            fallingEnabled = falling.getBoolean("enabled", true);
            fallingMaxPerChunkPerSecond = v.positiveInt("falling_blocks.max_per_chunk_per_second", falling.getInt("max_per_chunk_per_second", 50), 50);
            fallingAction = falling.getString("action", "cancel").toLowerCase();
        }
        ConfigurationSection explosion = cfg.getConfigurationSection("explosions");
        if (explosion != null) {
            explosionEnabled = explosion.getBoolean("enabled", true);
            maxTntPerChunk = v.positiveInt("explosions.max_tnt_per_chunk", explosion.getInt("max_tnt_per_chunk", 10), 10);
            explosionAction = explosion.getString("action", "cancel").toLowerCase();
        }
        ConfigurationSection logging = cfg.getConfigurationSection("logging");
        if (logging != null) {
            logDetections = logging.getBoolean("log_detections", true);
            maxLogsPerMinute = v.positiveInt("logging.max_logs_per_minute", logging.getInt("max_logs_per_minute", 5), 5);
            notifyAdmins = logging.getBoolean("notify_admins", true);
        }
        // The world list is rebuilt from scratch on each read, so a world removed from the config
        // is watched again after a reload.
        disabledWorlds.clear();
        for (String w : cfg.getStringList("disabled_worlds")) {
            if (w != null) disabledWorlds.add(w.toLowerCase());
        }
    }
}
