package dev.belrirex.performancex.core.perf;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.scheduler.TaskHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;

/**
 * Maintains a live index of entity counts per chunk, kept up to date by
 * Bukkit event listeners.
 *
 * <p>Thread-safety: the outer map uses a {@link ConcurrentHashMap} and each
 * inner set is a {@link ConcurrentHashMap#newKeySet()} set.  Reads and writes
 * are safe on all threads but not atomically consistent across multiple entries
 * at the same instant — a small race window is tolerated (counts are
 * approximate).</p>
 *
 * <p>Periodic pruning runs every 1 200 ticks to remove entity UUIDs that no
 * longer resolve to a live entity, and chunk entries left empty by that.</p>
 */
public final class ChunkEntityIndex implements Listener {

    private final PerformanceXPlugin plugin;

    /**
     * Primary index: chunk key → set of entity UUIDs.
     * A {@code long} chunk key packs world-UUID hash (16 bits), chunk-X (24 bits),
     * and chunk-Z (24 bits) into a single value for fast HashMap lookups.
     */
    private final ConcurrentHashMap<Long, Set<UUID>> index = new ConcurrentHashMap<>();

    /** Repeating prune task; non-null while the index is enabled. */
    private Object pruneTask;

    /** Constructs the index bound to {@code plugin}. */
    public ChunkEntityIndex(PerformanceXPlugin plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    /**
     * Registers this instance as a Bukkit event listener and builds the initial
     * index from all currently loaded entities.
     */
    public void enable() {
        // Seeding runs after registration. A UUID that is both seeded and seen by a spawn event is
        // stored once, because the per-chunk set ignores duplicates.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Seed the index from already-loaded entities
        for (World world : Bukkit.getWorlds()) {
            for (Entity entity : world.getEntities()) {
                add(entity);
            }
        }

        // Prune stale entries every 1200 ticks
        pruneTask = plugin.scheduler().repeatGlobal(
                1200L, 1200L,
                new java.lang.Runnable() {
                    // 1200 ticks is about 60 s at 20 TPS. The first prune runs one full period
                    // after enable.
                    @Override public void run() { prune(); }
                }
        );
    }

    /** Unregisters all event listeners, cancels the prune task and clears the index. */
    public void disable() {
        HandlerList.unregisterAll(this);
        // The handle is held as Object, so it is cancelled only if it is a TaskHandle.
        if (pruneTask instanceof TaskHandle) {
            ((TaskHandle) pruneTask).cancel();
        }
        pruneTask = null;
        index.clear();
    }

    // -------------------------------------------------------------------------
    // Event handlers
    // -------------------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        // Cancelled spawns are skipped. MONITOR runs after every other priority, so the cancelled
        // flag is final by then.
        add(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(EntityDeathEvent event) {
        // The entry is found by the entity's current chunk. An entity stays filed under the chunk
        // where it was added, so a death elsewhere removes nothing, and the stale UUID remains
        // until the next prune.
        remove(event.getEntity());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onChunkLoad(ChunkLoadEvent event) {
        for (Entity entity : event.getChunk().getEntities()) {
            add(entity);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChunkUnload(ChunkUnloadEvent event) {
        Chunk chunk = event.getChunk();
        long key = chunkKey(chunk.getWorld(), chunk.getX(), chunk.getZ());
        // The whole chunk entry is dropped. Its entities are added again when the chunk loads.
        index.remove(key);
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Returns the approximate entity count for the given chunk.
     *
     * <p>If the chunk is not present in the index, zero is returned.  During
     * chunk load/unload races, the count may briefly lag reality.</p>
     *
     * @param world  the world containing the chunk
     * @param chunkX chunk X coordinate
     * @param chunkZ chunk Z coordinate
     * @return approximate entity count (never negative)
     */
    public int getEntityCount(World world, int chunkX, int chunkZ) {
        // Keys keep only 16 bits of the world hash and 24 bits per axis. Chunks whose coordinates
        // differ by 16,777,216, or worlds whose hashes match in those 16 bits, share one count.
        Set<UUID> set = index.get(chunkKey(world, chunkX, chunkZ));
        return set != null ? set.size() : 0;
    }

    /**
     * Returns a snapshot list of live entities in the given chunk.
     *
     * <p>Entity UUIDs are resolved against the server via {@link Bukkit#getEntity(UUID)};
     * any UUID whose entity is missing or no longer valid is silently skipped.</p>
     *
     * @param world  the world containing the chunk
     * @param chunkX chunk X coordinate
     * @param chunkZ chunk Z coordinate
     * @return list of live {@link Entity} instances; never {@code null}
     */
    public List<Entity> getEntitiesInChunk(World world, int chunkX, int chunkZ) {
        Set<UUID> set = index.get(chunkKey(world, chunkX, chunkZ));
        if (set == null || set.isEmpty()) {
            // This is the shared immutable empty list, so callers must not add to it.
            return Collections.emptyList();
        }
        List<Entity> result = new ArrayList<Entity>(set.size());
        for (UUID uuid : set) {
            Entity entity = Bukkit.getEntity(uuid);
            // Unlike prune, this also drops entities that still resolve but are no longer valid.
            if (entity != null && entity.isValid()) {
                result.add(entity);
            }
        }
        return result;
    }

    /**
     * Aggregates entities across a square radius of chunks centred on {@code centre}.
     *
     * @param centre      centre location (chunk extracted automatically)
     * @param chunkRadius radius in chunks (1 = 3×3, 2 = 5×5, …)
     * @return list of live entities within the radius; never {@code null}
     */
    public List<Entity> getEntitiesInRadius(Location centre, int chunkRadius) {
        if (centre == null || centre.getWorld() == null) {
            return Collections.emptyList();
        }
        World world = centre.getWorld();
        // The arithmetic shift floors toward negative infinity, so block -1 maps to chunk -1 and
        // block 16 to chunk 1.
        int cx = centre.getBlockX() >> 4;
        int cz = centre.getBlockZ() >> 4;
        List<Entity> result = new ArrayList<Entity>();

        // A radius of 0 scans only the centre chunk. A negative radius scans nothing and returns
        // an empty list.
        for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
            for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
                Set<UUID> set = index.get(chunkKey(world, cx + dx, cz + dz));
                if (set == null) continue;
                for (UUID uuid : set) {
                    Entity entity = Bukkit.getEntity(uuid);
                    if (entity != null && entity.isValid()) {
                        result.add(entity);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the chunks with the highest entity counts.
     *
     * @param topN maximum number of results
     * @return list of {@code long[]} pairs where index 0 = packed chunk key and index 1 = count,
     *         ordered by descending count; at most {@code topN} entries
     */
    public List<long[]> getHotChunks(int topN) {
        List<long[]> entries = new ArrayList<long[]>();
        for (Map.Entry<Long, Set<UUID>> entry : index.entrySet()) {
            int size = entry.getValue().size();
            if (size > 0) {
                entries.add(new long[]{entry.getKey(), size});
            }
        }
        // Sort descending by count
        java.util.Collections.sort(entries, new Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                // The arguments are swapped to give descending order, and equal counts keep no
                // particular order.
                return Long.compare(b[1], a[1]);
            }
        });
        // The result is a view of entries. A topN of 0 gives an empty list, and a negative topN
        // makes subList throw.
        return entries.size() > topN ? entries.subList(0, topN) : entries;
    }

    /**
     * Returns the total number of entities tracked across all chunks.
     *
     * @return total entity count
     */
    public int totalEntityCount() {
        int total = 0;
        for (Set<UUID> set : index.values()) {
            total += set.size();
        }
        return total;
    }

    // -------------------------------------------------------------------------
    // Internal helpers
    // -------------------------------------------------------------------------

    private void add(Entity entity) {
        // Players are never indexed.
        if (entity == null || entity instanceof Player) {
            return;
        }
        Location loc = entity.getLocation();
        if (loc.getWorld() == null) return;
        long key = chunkKey(loc.getWorld(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
        Set<UUID> set = index.get(key);
        if (set == null) {
            set = ConcurrentHashMap.newKeySet();
            // If another thread inserted a set first, that set is adopted so neither thread's UUID
            // is lost.
            Set<UUID> existing = index.putIfAbsent(key, set);
            if (existing != null) set = existing;
        }
        set.add(entity.getUniqueId());
    }

    private void remove(Entity entity) {
        if (entity == null) return;
        Location loc = entity.getLocation();
        if (loc.getWorld() == null) return;
        long key = chunkKey(loc.getWorld(), loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
        Set<UUID> set = index.get(key);
        if (set == null) return;
        set.remove(entity.getUniqueId());
        // Emptied chunks are removed so that lookups and getHotChunks do not carry empty entries.
        if (set.isEmpty()) {
            index.remove(key);
        }
    }

    private void prune() {
        // ConcurrentHashMap iteration is weakly consistent, so removing entries during the loop
        // does not throw.
        for (Map.Entry<Long, Set<UUID>> entry : index.entrySet()) {
            Set<UUID> set = entry.getValue();
            Iterator<UUID> it = set.iterator();
            while (it.hasNext()) {
                UUID uuid = it.next();
                // Only UUIDs that no longer resolve are removed. Entities that resolve but are
                // invalid stay until they die or their chunk unloads.
                if (Bukkit.getEntity(uuid) == null) {
                    it.remove();
                }
            }
            if (set.isEmpty()) {
                index.remove(entry.getKey());
            }
        }
    }

    private static long chunkKey(World world, int cx, int cz) {
        // Pack: [16 bits world hash | 24 bits cx | 24 bits cz]
        int wHash = world.getUID().hashCode() & 0xFFFF;
        // Bits 48 to 63 hold the world hash, 24 to 47 hold cx, and 0 to 23 hold cz. Masking before
        // widening keeps a negative coordinate from sign-extending over the upper fields. For
        // example, cx = -1 is stored as 0xFFFFFF.
        return ((long) wHash << 48) | ((long) (cx & 0xFFFFFF) << 24) | (cz & 0xFFFFFF);
    }
}
