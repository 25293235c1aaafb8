package dev.belrirex.performancex.sponge.modules;

import dev.belrirex.performancex.core.scheduler.TaskHandle;
import dev.belrirex.performancex.sponge.SpongeAbstractModule;
import dev.belrirex.performancex.sponge.SpongeConfig;
import dev.belrirex.performancex.sponge.SpongeScheduler;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.spongepowered.api.block.BlockSnapshot;
import org.spongepowered.api.block.BlockType;
import org.spongepowered.api.block.BlockTypes;
import org.spongepowered.api.block.transaction.BlockTransaction;
import org.spongepowered.api.event.Listener;
import org.spongepowered.api.event.Order;
import org.spongepowered.api.event.block.ChangeBlockEvent;
import org.spongepowered.api.world.server.ServerLocation;

/**
 * Sponge implementation of the physics-limiter module.
 * Caps the number of physics-driven block updates (sand/gravel, water,
 * lava, redstone components) per chunk per tick.
 *
 * <p>Per-chunk update counts are tracked via a {@link ConcurrentHashMap} keyed
 * by {@code (chunkX & 0xFFFF_FFFF) | ((long)(chunkZ & 0xFFFF_FFFF) << 32)}.
 * The map is cleared every tick via a repeating task.
 *
 * <p>Listens to {@link ChangeBlockEvent.All} and invalidates transactions
 * that exceed the per-chunk limit so they are not applied to the world.
 */
public final class SpongePhysicsLimiterModule extends SpongeAbstractModule {

    private int     maxPerChunkPerTick;
    private boolean lagAware;
    private double  lagTpsThreshold;
    private int     lagMaxPerChunk;
    private boolean trackAll;
    private List<String> disabledWorlds;

    private final SpongePerformanceMonitorModule monitor;

    /** Per-world, per-chunk block-update counter, reset every tick. */
    private final Map<String, Map<Long, AtomicInteger>> chunkCounts = new ConcurrentHashMap<>();

    private TaskHandle resetTask = TaskHandle.NOOP;

    public SpongePhysicsLimiterModule(SpongeScheduler scheduler, SpongeConfig config,
                                       SpongePerformanceMonitorModule monitor) {
        super(scheduler, config);
        this.monitor = monitor;
    }

    @Override public String id()          { return "physics-limiter"; }
    @Override public String displayName() { return "Physics Limiter (Sponge)"; }

    @Override
    protected void onEnable() {
        SpongeConfig cfg = moduleConfig();
        maxPerChunkPerTick  = cfg.getInt    ("max_updates_per_chunk_per_tick",      50);
        lagAware            = cfg.getBoolean("lag_aware",                           true);
        lagTpsThreshold     = cfg.getDouble ("lag_tps_threshold",                   15.0);
        lagMaxPerChunk      = cfg.getInt    ("lag_max_updates_per_chunk_per_tick",  10);
        trackAll            = cfg.getBoolean("track_all_materials",                 false);
        disabledWorlds      = cfg.getStringList("disabled_worlds");

        registerListeners(this);

        // Reset per-chunk counters every tick
        resetTask = scheduler.repeatGlobal(1L, 1L, chunkCounts::clear);
    }

    @Override
    protected void onDisable() {
        resetTask.cancel();
        resetTask = TaskHandle.NOOP;
        // Clearing here stops stale counts from limiting the first tick after a re-enable.
        chunkCounts.clear();
        unregisterListeners(this);
    }

    // ── Block update listener ─────────────────────────────────────────────────

    /**
     * Determines whether {@code type} is a physics-driven block that should be
     * rate-limited when {@code track_all_materials} is {@code false}.
     */
    private static boolean isPhysicsBlock(BlockType type) {
        return type.isAnyOf(
                BlockTypes.SAND.get(), BlockTypes.RED_SAND.get(), BlockTypes.GRAVEL.get(),
                BlockTypes.WATER.get(), BlockTypes.LAVA.get(),
                BlockTypes.REDSTONE_WIRE.get(), BlockTypes.REPEATER.get(), BlockTypes.COMPARATOR.get()
        );
    }

    /**
     * Running last means transactions invalidated by earlier listeners are skipped by isValid and
     * not counted.
     */
    @Listener(order = Order.LAST)
    public void onBlockChangePre(ChangeBlockEvent.All event) {
        if (!isEnabled()) return;

        // The limit is chosen once per event. Under lag, the defaults drop from 50 to 10.
        int limit = (lagAware && monitor.isLagging(lagTpsThreshold)) ? lagMaxPerChunk : maxPerChunkPerTick;

        for (BlockTransaction tx : event.transactions()) {
            // Invalid transactions are neither counted nor touched.
            if (!tx.isValid()) continue;

            // Skip non-physics blocks if we're only tracking physics materials
            BlockType newType = tx.defaultReplacement().state().type();
            BlockType oldType = tx.original().state().type();
            // A change counts if either side is a physics block, so water replaced by stone is
            // limited.
            if (!trackAll
                    && !isPhysicsBlock(newType)
                    && !isPhysicsBlock(oldType)) {
                continue;
            }

            Optional<ServerLocation> locOpt = tx.original().location();
            // Transactions without a location are never counted or limited.
            if (locOpt.isEmpty()) continue;
            ServerLocation loc = locOpt.get();

            if (disabledWorlds.contains(loc.worldKey().asString())) continue;

            // An arithmetic shift floors negatives: block -1 maps to chunk -1, and block -17 maps
            // to chunk -2.
            int chunkX = loc.blockX() >> 4;
            int chunkZ = loc.blockZ() >> 4;
            // Counted per world, so equal chunk coordinates in different worlds count apart.
            long key   = chunkKey(chunkX, chunkZ);

            AtomicInteger counter = chunkCounts
                    .computeIfAbsent(loc.worldKey().asString(), w -> new ConcurrentHashMap<>())
                    .computeIfAbsent(key, k -> new AtomicInteger());
            // The counter keeps rising past the limit. With a limit of 50, the 51st transaction
            // and every later one that tick are invalidated.
            if (counter.incrementAndGet() > limit) {
                tx.setValid(false);
            }
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static long chunkKey(int cx, int cz) {
        // Masking with a long stops a negative cx from sign-extending into cz's bits. For example,
        // cx = -1, cz = 0 gives 0x00000000FFFFFFFF.
        return ((long) (cx & 0xFFFFFFFFL)) | (((long) (cz & 0xFFFFFFFFL)) << 32);
    }
}
