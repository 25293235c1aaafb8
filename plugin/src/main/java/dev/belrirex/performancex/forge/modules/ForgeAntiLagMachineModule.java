/*
 * Watches NeoForge events for piston moves, fluid placement, falling-block spawns and TNT
 * explosions in server levels, and blocks them once their counts pass configured limits. Piston
 * and fluid events are keyed by block position, while falling blocks and TNT are keyed by chunk.
 * The first three feed RateTracker instances whose record result is compared with a per-second
 * limit; TNT uses a plain counter per chunk. A piston or fluid detection puts its key into
 * suppressed, so later events at that block are cancelled outright until the stored time passes. A
 * cleanup task prunes this state every 1200 ticks, and onDisable unregisters the handler and
 * empties all of it.
 */
package dev.belrirex.performancex.forge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.ForgeAbstractModule;
import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.ForgeScheduler;
import dev.belrirex.performancex.modules.antilagmachine.RateTracker;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;

/**
 * Detects and suppresses lag machine patterns on NeoForge.
 * <p>
 * Uses NeoForge event listeners for pistons, fluid flow, falling blocks and TNT explosions.
 */
public final class ForgeAntiLagMachineModule extends ForgeAbstractModule {

    // ---- Rate tracking ----
    private final RateTracker pistonTracker  = new RateTracker(5);
    /**
     * Keyed by posKey, the same as pistonTracker.
     */
    private final RateTracker fluidTracker   = new RateTracker(5);
    /**
     * Keyed by chunkKey, so every falling block in one 16×16 chunk column shares a single count.
     */
    private final RateTracker fallingTracker = new RateTracker(5);
    /**
     * Maps a key to the epoch millis until which it is suppressed. Only block keys from posKey
     * (pistons and fluids) are put here.
     */
    private final ConcurrentHashMap<Long, Long> suppressed = new ConcurrentHashMap<>();

    // ---- TNT chain counting ----
    private final ConcurrentHashMap<Long, AtomicInteger> tntPerChunk = new ConcurrentHashMap<>();

    // ---- Periodic cleanup ----
    private TaskHandle cleanupTask = TaskHandle.NOOP;
    /**
     * The listeners live on a separate inner object, so unregistering it removes exactly what
     * onEnable registered. It is null while the module is not enabled.
     */
    private LagMachineHandler handler;

    // ---- Configuration ----
    private boolean pistonEnabled;
    private int pistonMaxPerSecond;
    /**
     * Fluid detections also use this duration.
     */
    private long pistonSuppressionMs;

    private boolean fluidEnabled;
    private int fluidMaxPerSecond;

    private boolean fallingEnabled;
    private int fallingMaxPerChunkPerSecond;

    private boolean explosionEnabled;
    /**
     * tntPerChunk is cleared on every cleanup, so this limit covers the TNT counted since the last
     * cleanup, not a sliding window.
     */
    private int maxTntPerChunk;

    private boolean logDetections;
    private int maxLogsPerMinute;

    private List<String> disabledWorlds;

    // ---- Logging throttle ----
    private final AtomicInteger logCountThisMinute = new AtomicInteger(0);
    private volatile long lastLogMinuteReset = System.currentTimeMillis();
    private volatile int totalDetections;

    public ForgeAntiLagMachineModule(ForgeScheduler scheduler, ForgeConfig config,
                                      ForgePerformanceMonitorModule monitor) {
        super(scheduler, config);
    }

    @Override public String id()          { return "anti-lag-machine"; }
    @Override public String displayName() { return "Anti-Lag Machine (Forge)"; }

    @Override
    protected void onEnable() {
        ForgeConfig cfg = config.moduleConfig("anti-lag-machine");

        pistonEnabled            = cfg.getBoolean("piston.enabled", true);
        pistonMaxPerSecond       = cfg.getInt("piston.max_per_second", 10);
        // Multiplying by 1000L widens to long before the product is formed. The default of 30
        // becomes 30000 ms.
        pistonSuppressionMs      = cfg.getInt("piston.suppression_seconds", 30) * 1000L;

        fluidEnabled             = cfg.getBoolean("fluid_flow.enabled", true);
        fluidMaxPerSecond        = cfg.getInt("fluid_flow.max_per_second", 20);

        fallingEnabled           = cfg.getBoolean("falling_blocks.enabled", true);
        fallingMaxPerChunkPerSecond = cfg.getInt("falling_blocks.max_per_chunk_per_second", 50);

        explosionEnabled         = cfg.getBoolean("explosions.enabled", true);
        maxTntPerChunk           = cfg.getInt("explosions.max_tnt_per_chunk", 10);

        logDetections            = cfg.getBoolean("logging.log_detections", true);
        maxLogsPerMinute         = cfg.getInt("logging.max_logs_per_minute", 5);

        disabledWorlds           = cfg.getStringList("disabled_worlds");

        handler = new LagMachineHandler();
        NeoForge.EVENT_BUS.register(handler);

        // 1200 ticks is 60 s at 20 TPS. The value is used as both the first delay and the period.
        cleanupTask = scheduler.repeatGlobal(1200L, 1200L, this::cleanup); // 60s
    }

    @Override
    protected void onDisable() {
        // The null check lets onDisable run even when onEnable never assigned a handler.
        if (handler != null) {
            NeoForge.EVENT_BUS.unregister(handler);
            handler = null;
        }
        cleanupTask.cancel();
        cleanupTask = TaskHandle.NOOP;
        pistonTracker.clear();
        fluidTracker.clear();
        fallingTracker.clear();
        suppressed.clear();
        tntPerChunk.clear();
    }

    // ==================== helpers ====================

    private boolean isDisabledWorld(ServerLevel level) {
        return disabledWorlds.contains(level.dimension().location().toString());
    }

    /**
     * Expired entries are removed lazily on lookup. An entry whose time equals now already counts
     * as expired.
     */
    private boolean isSuppressed(long key) {
        Long until = suppressed.get(key);
        if (until == null) return false;
        if (System.currentTimeMillis() < until) return true;
        suppressed.remove(key);
        return false;
    }

    private void onDetection(String type, long key, String worldName, BlockPos pos) {
        totalDetections++;
        // Only the position-keyed types (piston and fluid) are suppressed, both for
        // pistonSuppressionMs.
        if (type.equals("Piston spam") || type.equals("Fluid flow cascade")) {
            suppressed.put(key, System.currentTimeMillis() + pistonSuppressionMs);
        }

        if (!logDetections) return;

        // Throttle logging
        long now = System.currentTimeMillis();
        // The window resets only when a detection arrives more than 60000 ms after the last reset.
        // With the default of 5, a sixth detection inside the window is counted but not logged.
        if (now - lastLogMinuteReset > 60_000) {
            logCountThisMinute.set(0);
            lastLogMinuteReset = now;
        }
        if (logCountThisMinute.incrementAndGet() > maxLogsPerMinute) return;

        String locStr = pos != null
                ? worldName + " " + pos.getX() + "," + pos.getY() + "," + pos.getZ()
                : worldName;
        LOGGER.warn("[AntiLagMachine] Detected: {} at {}", type, locStr);
    }

    /**
     * Packs x into bits 38–63, z into bits 12–37 and y into bits 0–11. Keys are distinct only
     * within a 2^26 span for x and z and a 4096 span for y. For example, (1, 64, 2) gives (1<<38)
     * | (2<<12) | 64.
     */
    private static long posKey(BlockPos pos) {
        long x = pos.getX();
        long z = pos.getZ();
        long y = pos.getY();
        return (x & 0x3FFFFFF) << 38 | (z & 0x3FFFFFF) << 12 | (y & 0xFFF);
    }

    /**
     * The >> 4 is a floor division by 16, also for negative values: x = -1 gives chunk -1. cx
     * fills the low 32 bits and cz the high 32 bits.
     */
    private static long chunkKey(BlockPos pos) {
        long cx = pos.getX() >> 4;
        long cz = pos.getZ() >> 4;
        return cx & 0xFFFFFFFFL | (cz & 0xFFFFFFFFL) << 32;
    }

    private void cleanup() {
        pistonTracker.cleanup();
        fluidTracker.cleanup();
        fallingTracker.cleanup();
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, Long>> it = suppressed.entrySet().iterator();
        while (it.hasNext()) {
            // Only entries whose time has strictly passed are removed, matching isSuppressed.
            if (now > it.next().getValue()) it.remove();
        }
        tntPerChunk.clear();
    }

    // ==================== event handler class ====================

    private final class LagMachineHandler {

        /**
         * LOW priority makes listeners at higher priorities run before this one.
         */
        @SubscribeEvent(priority = EventPriority.LOW)
        public void onPiston(PistonEvent.Pre event) {
            if (!pistonEnabled) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (isDisabledWorld(level)) return;

            BlockPos pos = event.getPos();
            long key = posKey(pos);
            // A suppressed block is cancelled without calling record, so its rate does not grow
            // while it is suppressed.
            if (isSuppressed(key)) { event.setCanceled(true); return; }

            int rate = pistonTracker.record(key);
            // The event is cancelled only once the value returned by record exceeds the limit. A
            // value equal to pistonMaxPerSecond still passes.
            if (rate > pistonMaxPerSecond) {
                onDetection("Piston spam", key, level.dimension().location().toString(), pos);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.LOW)
        public void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
            if (!fluidEnabled) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (isDisabledWorld(level)) return;

            BlockPos pos = event.getPos();
            long key = posKey(pos);
            // This works like the piston handler, but with its own tracker and limit.
            if (isSuppressed(key)) { event.setCanceled(true); return; }

            int rate = fluidTracker.record(key);
            if (rate > fluidMaxPerSecond) {
                onDetection("Fluid flow cascade", key, level.dimension().location().toString(), pos);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.LOW)
        public void onEntityJoin(EntityJoinLevelEvent event) {
            if (!fallingEnabled) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (isDisabledWorld(level)) return;
            if (!(event.getEntity() instanceof FallingBlockEntity)) return;

            BlockPos pos = event.getEntity().blockPosition();
            // No suppression entry is made for this type, so only spawns over the limit are
            // cancelled.
            long key = chunkKey(pos);
            int rate = fallingTracker.record(key);
            if (rate > fallingMaxPerChunkPerSecond) {
                onDetection("Falling block cascade", key, level.dimension().location().toString(), pos);
                event.setCanceled(true);
            }
        }

        @SubscribeEvent(priority = EventPriority.LOW)
        public void onExplosion(ExplosionEvent.Detonate event) {
            if (!explosionEnabled) return;
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (isDisabledWorld(level)) return;

            // Only explosions whose direct source is a PrimedTnt are counted. Other explosions
            // pass through untouched.
            Entity exploder = event.getExplosion().getDirectSourceEntity();
            if (!(exploder instanceof PrimedTnt)) return;

            BlockPos pos = exploder.blockPosition();
            long key = chunkKey(pos);
            AtomicInteger counter = tntPerChunk.computeIfAbsent(key, k -> new AtomicInteger(0));
            int count = counter.incrementAndGet();

            // With the default of 10, the 11th TNT explosion in a chunk since the last cleanup
            // triggers a detection, and so does every later one.
            if (count > maxTntPerChunk) {
                onDetection("TNT chain reaction (" + count + " primed)",
                        key, level.dimension().location().toString(), pos);
                // Emptying the affected-block list means the explosion breaks no blocks, but the
                // event itself is not cancelled.
                event.getAffectedBlocks().clear();
            }
        }
    }
}
