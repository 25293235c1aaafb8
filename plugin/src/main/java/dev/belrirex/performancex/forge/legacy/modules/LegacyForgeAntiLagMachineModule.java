/*
 * Watches piston activations, fluid-placed blocks, falling-block spawns and TNT detonations in
 * server levels, and cancels or defuses them once counts pass configured limits. onEnable reads
 * the thresholds, registers the listeners on the Forge event bus and schedules a repeating
 * cleanup; onDisable undoes all of that and empties every map. Piston and fluid events are keyed
 * by packed block position and share one suppression map, so a position flagged by either handler
 * is cancelled by both until its deadline passes. Falling blocks and TNT are keyed by chunk, and
 * TNT counts build up until the next cleanup clears them.
 */
package dev.belrirex.performancex.forge.legacy.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.forge.legacy.LegacyForgeAbstractModule;
import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.LegacyForgeScheduler;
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
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Legacy Forge Anti-Lag Machine: detect / suppress exploit patterns.
 *
 * <p>Responsibilities:</p>
 * <ul>
 *   <li>Piston activation storms at a single block position.</li>
 *   <li>Fluid block-place storms at a single block position.</li>
 *   <li>Falling-block cascades per chunk.</li>
 *   <li>TNT chain-reaction: too many primed TNT explosions in a single chunk.</li>
 * </ul>
 *
 * <p>Rate tracking uses {@link RateTracker}; its buckets are cleaned every
 * minute by a repeating scheduler task. Thresholds are loaded from the
 * {@code anti-lag-machine} module config.
 * </p>
 */
public final class LegacyForgeAntiLagMachineModule extends LegacyForgeAbstractModule {

    /**
     * Per-key counters: the piston and fluid trackers take posKey values, and the falling tracker
     * takes chunkKey values.
     */
    private final RateTracker pistonTracker  = new RateTracker(5);
    private final RateTracker fluidTracker   = new RateTracker(5);
    private final RateTracker fallingTracker = new RateTracker(5);

    /**
     * Maps a position key to a suppression deadline in epoch milliseconds. onDetection writes it,
     * isSuppressed removes expired entries one at a time, and cleanup removes them in bulk.
     */
    private final ConcurrentHashMap<Long, Long> suppressed = new ConcurrentHashMap<>();
    /**
     * TNT detonations per chunk key since the last cleanup. This is not a per-second rate: the
     * limit covers the whole span between cleanups.
     */
    private final ConcurrentHashMap<Long, AtomicInteger> tntPerChunk = new ConcurrentHashMap<>();

    /**
     * Starts as NOOP so onDisable can cancel it without a null check.
     */
    private TaskHandle cleanupTask = TaskHandle.NOOP;

    // Config
    private boolean pistonEnabled;
    private int     pistonMaxPerSecond;
    private long    pistonSuppressionMs;
    private boolean fluidEnabled;
    private int     fluidMaxPerSecond;
    private boolean fallingEnabled;
    private int     fallingMaxPerChunkPerSecond;
    private boolean explosionEnabled;
    private int     maxTntPerChunk;
    private boolean logDetections;
    private int     maxLogsPerMinute;
    private List<String> disabledWorlds;

    /**
     * Log budget for the current window. It is reset in onDetection once more than 60 s have
     * passed since lastLogMinuteReset.
     */
    private final AtomicInteger logCountThisMinute = new AtomicInteger();
    private volatile long lastLogMinuteReset       = System.currentTimeMillis();
    private volatile int  totalDetections;

    public LegacyForgeAntiLagMachineModule(LegacyForgeScheduler scheduler, LegacyForgeConfig config) {
        super(scheduler, config);
    }

    @Override public String id()          { return "anti-lag-machine"; }
    @Override public String displayName() { return "Anti-Lag Machine (Forge Legacy)"; }

    @Override
    protected void onEnable() {
        LegacyForgeConfig cfg = config.moduleConfig(id());
        pistonEnabled    = cfg.getBoolean("piston.enabled", true);
        pistonMaxPerSecond = cfg.getInt("piston.max_per_second", 10);
        // Seconds are converted to milliseconds, so the default of 30 becomes 30000.
        pistonSuppressionMs = cfg.getInt("piston.suppression_seconds", 30) * 1000L;
        fluidEnabled     = cfg.getBoolean("fluid_flow.enabled", true);
        fluidMaxPerSecond = cfg.getInt("fluid_flow.max_per_second", 20);
        fallingEnabled   = cfg.getBoolean("falling_blocks.enabled", true);
        fallingMaxPerChunkPerSecond = cfg.getInt("falling_blocks.max_per_chunk_per_second", 50);
        explosionEnabled = cfg.getBoolean("explosions.enabled", true);
        maxTntPerChunk   = cfg.getInt("explosions.max_tnt_per_chunk", 10);
        logDetections    = cfg.getBoolean("logging.log_detections", true);
        maxLogsPerMinute = cfg.getInt("logging.max_logs_per_minute", 5);
        disabledWorlds   = cfg.getStringList("disabled_worlds");

        // Registration comes after every field is loaded, so no handler runs while disabledWorlds
        // is still unset.
        MinecraftForge.EVENT_BUS.register(this);

        // Clear rate-tracker buckets every minute.
        cleanupTask = scheduler.repeatGlobal(1200L, 1200L, this::cleanup);
    }

    @Override
    protected void onDisable() {
        // Unregistering before the maps are cleared stops new events from refilling them.
        MinecraftForge.EVENT_BUS.unregister(this);
        cleanupTask.cancel();
        cleanupTask = TaskHandle.NOOP;
        pistonTracker.clear();
        fluidTracker.clear();
        fallingTracker.clear();
        suppressed.clear();
        tntPerChunk.clear();
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private boolean isDisabledWorld(ServerLevel level) {
        // Compares the level's dimension id with the configured disabled_worlds strings.
        return disabledWorlds.contains(getDimensionId(level));
    }

    /**
     * Returns true while now is before the deadline. Once the deadline is reached, it removes the
     * entry and returns false, so the key goes back to normal rate tracking. For example, with a
     * deadline of 1000 and now at 1000, the entry is removed.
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
        // Only the position-keyed types (piston and fluid) are suppressed, both for the piston
        // suppression duration, and a repeat detection extends the deadline.
        if (type.equals("Piston spam") || type.equals("Fluid flow cascade")) {
            suppressed.put(key, System.currentTimeMillis() + pistonSuppressionMs);
        }

        if (!logDetections) return;

        long now = System.currentTimeMillis();
        // Suppression above has already happened, so a detection still takes effect when its log
        // line is dropped. For example, with maxLogsPerMinute at 5, the sixth call in a window
        // raises the counter to 6 and returns without logging.
        if (now - lastLogMinuteReset > 60_000L) {
            logCountThisMinute.set(0);
            lastLogMinuteReset = now;
        }
        if (logCountThisMinute.incrementAndGet() > maxLogsPerMinute) return;

        // When pos is null, only the world name is logged.
        String locStr = pos != null
                ? worldName + " " + getPosX(pos) + "," + getPosY(pos) + "," + getPosZ(pos)
                : worldName;
        LOGGER.warn("[AntiLagMachine] Detected: {} at {}", type, locStr);
    }

    /**
     * Packs x into 26 bits at bit 38, z into 26 bits at bit 12, and y into the low 12 bits.
     * Negative values keep their two's-complement low bits, so y = -1 becomes 4095. For example,
     * x=1, z=2, y=64 gives (1<<38)|(2<<12)|64.
     */
    private static long posKey(BlockPos pos) {
        long x = getPosX(pos);
        long z = getPosZ(pos);
        long y = getPosY(pos);
        return ((x & 0x3FFFFFFL) << 38) | ((z & 0x3FFFFFFL) << 12) | (y & 0xFFFL);
    }

    /**
     * The arithmetic shift rounds down to the chunk, so x=-1 gives cx=-1 and x=33 gives cx=2. cx
     * fills the low 32 bits and cz the high 32 bits.
     */
    private static long chunkKey(BlockPos pos) {
        long cx = getPosX(pos) >> 4;
        long cz = getPosZ(pos) >> 4;
        return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
    }

    /** Clear old rate-tracker buckets to prevent unbounded memory growth. */
    private void cleanup() {
        pistonTracker.cleanup();
        fluidTracker.cleanup();
        fallingTracker.cleanup();

        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Long, Long>> it = suppressed.entrySet().iterator();
        while (it.hasNext()) {
            // Only deadlines strictly before now are removed. An entry whose deadline equals now
            // stays until isSuppressed drops it.
            if (now > it.next().getValue()) it.remove();
        }
        // TNT counts are wiped all at once, so their window is fixed to the cleanup period rather
        // than sliding.
        tntPerChunk.clear();
    }

    // ── Event listeners ──────────────────────────────────────────────────────

    /** Catches piston activations via {@link PistonEvent.Pre}. */
    @SubscribeEvent
    public void onPiston(PistonEvent.Pre event) {
        if (!pistonEnabled) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        if (isDisabledWorld(level)) return;

        BlockPos pos = event.getPos();
        long key = posKey(pos);
        // A suppressed position is cancelled before record is called, so the tracker does not
        // count activations while suppression lasts.
        if (isSuppressed(key)) { event.setCanceled(true); return; }

        int rate = pistonTracker.record(key);
        // With the default of 10, the first record that returns 11 triggers a detection.
        // onDetection then sets the suppression deadline, so later events at this position are
        // cancelled at the isSuppressed check.
        if (rate > pistonMaxPerSecond) {
            onDetection("Piston spam", key, getDimensionId(level), pos);
            event.setCanceled(true);
        }
    }

    /** Catches fluid-placed blocks via {@link BlockEvent.FluidPlaceBlockEvent}. */
    @SubscribeEvent
    public void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (!fluidEnabled) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        if (isDisabledWorld(level)) return;

        BlockPos pos = event.getPos();
        long key = posKey(pos);
        // Uses the same suppressed map as pistons, and detections here also use the piston
        // suppression duration.
        if (isSuppressed(key)) { event.setCanceled(true); return; }

        int rate = fluidTracker.record(key);
        if (rate > fluidMaxPerSecond) {
            onDetection("Fluid flow cascade", key, getDimensionId(level), pos);
            event.setCanceled(true);
        }
    }

    /** Catches falling-block entities spawning via {@link EntityJoinLevelEvent}. */
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!fallingEnabled) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;
        Entity entity = event.getEntity();
        // The entity type is checked before the level is cast, so non-falling entities leave after
        // two instanceof tests.
        if (!(entity instanceof FallingBlockEntity)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        if (isDisabledWorld(level)) return;

        BlockPos pos = entity.blockPosition();
        // Keyed by chunk, so every falling block spawning in the same 16x16 column shares one
        // count.
        long key = chunkKey(pos);
        int rate = fallingTracker.record(key);
        if (rate > fallingMaxPerChunkPerSecond) {
            // onDetection sets no suppression for this type, so each spawn over the limit is
            // cancelled one at a time.
            onDetection("Falling block cascade", key, getDimensionId(level), pos);
            event.setCanceled(true);
        }
    }

    /**
     * Catches TNT chain reactions: if the source entity is a {@link PrimedTnt} in a
     * chunk that has already exceeded the primed TNT limit since the last cleanup,
     * clear the explosion's affected blocks.
     */
    @SubscribeEvent
    public void onExplosion(ExplosionEvent.Detonate event) {
        if (!explosionEnabled) return;
        if (!(event.getLevel() instanceof ServerLevel)) return;
        ServerLevel level = (ServerLevel) event.getLevel();
        if (isDisabledWorld(level)) return;

        Entity exploder = event.getExplosion().getDirectSourceEntity();
        // Explosions whose direct source is anything other than primed TNT are never counted.
        if (!(exploder instanceof PrimedTnt)) return;

        BlockPos pos = exploder.blockPosition();
        long key = chunkKey(pos);
        // The counter is created on the first TNT detonation in a chunk and then only incremented
        // until cleanup clears the map.
        AtomicInteger counter = tntPerChunk.computeIfAbsent(key, k -> new AtomicInteger(0));
        int count = counter.incrementAndGet();
        // With the default of 10, the eleventh detonation in a chunk since the last cleanup is
        // flagged. Only the affected-block list is emptied; the detonation itself is not
        // cancelled.
        if (count > maxTntPerChunk) {
            // The type string includes the count, so it never matches the piston or fluid names
            // and sets no suppression.
            onDetection("TNT chain reaction (" + count + " primed)", key, getDimensionId(level), pos);
            event.getAffectedBlocks().clear();
        }
    }
}
