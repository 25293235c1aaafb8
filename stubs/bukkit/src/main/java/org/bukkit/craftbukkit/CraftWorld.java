// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit.craftbukkit;

import org.bukkit.Chunk;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.block.CraftBlock;
import org.bukkit.craftbukkit.block.TileData;
import org.bukkit.craftbukkit.entity.CraftEntities;
import org.bukkit.craftbukkit.entity.CraftEntity;
import org.bukkit.craftbukkit.entity.CraftItem;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.craftbukkit.metadata.MetadataStore;
import org.bukkit.craftbukkit.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** A world: loaded chunks, blocks other than air, tile data, entities, game rules and settings. All blocks are air until set. */
public class CraftWorld implements World {
    /** Ticks a dropped item lives before it despawns (vanilla). */
    public static final int ITEM_DESPAWN_TICKS = 6000;

    private final CraftServer server;
    private final String name;
    private final UUID uid;
    private final Environment environment;
    private final File folder;
    private final Map<Long, CraftChunk> chunks = new LinkedHashMap<>();
    private final Map<Long, CraftChunk> knownChunks = new LinkedHashMap<>();
    private final Map<BlockKey, Material> blocks = new LinkedHashMap<>();
    private final Map<BlockKey, TileData> tiles = new LinkedHashMap<>();
    private final Map<BlockKey, Integer> power = new LinkedHashMap<>();
    private final Map<UUID, CraftEntity> entities = new LinkedHashMap<>();
    private final Map<String, String> gameRules = new LinkedHashMap<>();
    private final MetadataStore metadata = new MetadataStore();
    private final CraftPersistentDataContainer container = new CraftPersistentDataContainer();
    private final CraftWorldBorder border = new CraftWorldBorder(this);
    private Location spawn;
    private long fullTime;
    private boolean storm;
    private boolean thundering;
    private int weatherDuration;
    private int thunderDuration;
    private boolean autoSave = true;
    private int monsterSpawnLimit = 70;
    private int animalSpawnLimit = 10;
    private int viewDistance;
    private int simulationDistance;

    public CraftWorld(CraftServer server, String name, Environment environment, File folder) {
        this.server = server; this.name = name; this.environment = environment; this.folder = folder;
        // Derived from the name, so a world of the same name always gets the same UID; CraftBukkit
        // instead uses a random UID stored in the world folder's uid.dat.
        this.uid = UUID.nameUUIDFromBytes(("World:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.spawn = new Location(this, 0, 64, 0);
        this.viewDistance = server.getViewDistance();
        this.simulationDistance = server.getSimulationDistance();
        for (GameRule<?> rule : GameRule.values()) gameRules.put(rule.getName(), String.valueOf(rule.getDefaultValue()));
    }

    public CraftServer getCraftServer() { return server; }

    /** Block position as a map key. */
    public static final class BlockKey {
        final int x, y, z;
        public BlockKey(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
        @Override public boolean equals(Object o) { return o instanceof BlockKey && ((BlockKey) o).x == x && ((BlockKey) o).y == y && ((BlockKey) o).z == z; }
        @Override public int hashCode() { return (x * 31 + y) * 31 + z; }
    }

    private static long chunkKey(int x, int z) { return ((long) x << 32) ^ (z & 0xffffffffL); }

    /* ------------------------------------------------------------- identity and settings */
    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public Environment getEnvironment() { return environment; }
    @Override public File getWorldFolder() { return folder; }
    @Override public ChunkGenerator getGenerator() { return null; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }
    public void setSpawnLocation(Location l) { spawn = l.clone(); }
    @Override public long getTime() { return fullTime % 24000; }
    /**
     * Can move the clock backwards, unlike CraftBukkit, which always advances to the next
     * occurrence of that time: from fullTime 30000, setTime(1000) gives 25000 here but 49000
     * there.
     */
    @Override public void setTime(long time) { fullTime = fullTime - fullTime % 24000 + time % 24000; }
    @Override public long getFullTime() { return fullTime; }
    @Override public boolean hasStorm() { return storm; }
    @Override public void setStorm(boolean storm) { this.storm = storm; }
    @Override public boolean isThundering() { return thundering; }
    @Override public void setThundering(boolean thundering) { this.thundering = thundering; }
    @Override public void setWeatherDuration(int duration) { this.weatherDuration = duration; }
    public int getWeatherDuration() { return weatherDuration; }
    @Override public void setThunderDuration(int duration) { this.thunderDuration = duration; }
    public int getThunderDuration() { return thunderDuration; }
    @Override public boolean isAutoSave() { return autoSave; }
    @Override public void setAutoSave(boolean value) { this.autoSave = value; }
    @Override public int getMonsterSpawnLimit() { return monsterSpawnLimit; }
    @Override public void setMonsterSpawnLimit(int limit) { this.monsterSpawnLimit = limit; }
    @Override public int getAnimalSpawnLimit() { return animalSpawnLimit; }
    @Override public void setAnimalSpawnLimit(int limit) { this.animalSpawnLimit = limit; }
    @Override public int getViewDistance() { return viewDistance; }
    /** Paper. */
    public void setViewDistance(int distance) { this.viewDistance = distance; }
    @Override public int getSimulationDistance() { return simulationDistance; }
    /** Paper. */
    public void setSimulationDistance(int distance) { this.simulationDistance = distance; }
    /**
     * Both heights are fixed for every environment, whereas a real Nether or End world reports 0
     * and 256.
     */
    @Override public int getMinHeight() { return -64; }
    @Override public int getMaxHeight() { return 320; }
    @Override public WorldBorder getWorldBorder() { return border; }
    /** Writes the world's level.dat (name, environment, time) into its folder. */
    @Override public void save() {
        try {
            java.nio.file.Files.createDirectories(folder.toPath());
            java.nio.file.Files.write(new File(folder, "level.dat").toPath(),
                    ("name=" + name + "\nenvironment=" + environment + "\ntime=" + fullTime + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override public <T> boolean setGameRule(GameRule<T> rule, T value) { gameRules.put(rule.getName(), String.valueOf(value)); return true; }

    @SuppressWarnings("unchecked")
    @Override public <T> T getGameRuleValue(GameRule<T> rule) {
        String v = gameRules.get(rule.getName());
        if (v == null) return null;
        if (rule.getType() == Boolean.class) return (T) Boolean.valueOf(v);
        if (rule.getType() == Integer.class) return (T) Integer.valueOf(v);
        return (T) v;
    }

    @Override public String getGameRuleValue(String rule) { return rule == null ? null : gameRules.get(rule); }

    @Override public boolean setGameRuleValue(String rule, String value) {
        if (rule == null || value == null || !isGameRule(rule)) return false;
        GameRule<?> typed = GameRule.getByName(rule);
        if (typed != null && typed.getType() == Integer.class) {
            try { Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return false; }
        }
        if (typed != null && typed.getType() == Boolean.class && !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) return false;
        gameRules.put(rule, value.trim());
        return true;
    }

    @Override public String[] getGameRules() { return gameRules.keySet().toArray(new String[0]); }
    @Override public boolean isGameRule(String rule) { return gameRules.containsKey(rule); }
    public Map<String, String> gameRuleMap() { return gameRules; }

    /* ------------------------------------------------------------- chunks */
    @Override public Chunk[] getLoadedChunks() { return chunks.values().toArray(new Chunk[0]); }
    @Override public boolean isChunkLoaded(int x, int z) { return chunks.containsKey(chunkKey(x, z)); }

    @Override public Chunk getChunkAt(int x, int z) {
        CraftChunk c = chunks.get(chunkKey(x, z));
        if (c != null) return c;
        loadChunk(x, z, true);
        return chunks.get(chunkKey(x, z));
    }

    @Override public Chunk getChunkAt(Location location) { return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4); }
    @Override public Chunk getChunkAt(Block block) { return getChunkAt(block.getX() >> 4, block.getZ() >> 4); }

    /** Paper. */
    @Override public CompletableFuture<Chunk> getChunkAtAsync(int x, int z) { return CompletableFuture.completedFuture(getChunkAt(x, z)); }

    @Override public void loadChunk(int x, int z) { loadChunk(x, z, true); }

    /** Loads the chunk (generating a new one when allowed) and fires ChunkLoadEvent. */
    @Override public boolean loadChunk(int x, int z, boolean generate) {
        long key = chunkKey(x, z);
        if (chunks.containsKey(key)) return true;
        CraftChunk c = knownChunks.get(key);
        boolean isNew = c == null;
        if (isNew && !generate) return false;
        if (isNew) { c = new CraftChunk(this, x, z); knownChunks.put(key, c); }
        chunks.put(key, c);
        server.getPluginManager().callEvent(new ChunkLoadEvent(c, isNew));
        return true;
    }

    @Override public boolean unloadChunk(int x, int z) { return unloadChunk(x, z, true); }

    /** Fires ChunkUnloadEvent and unloads the chunk; its entities stay stored with it (not valid) until it loads again. */
    @Override public boolean unloadChunk(int x, int z, boolean save) {
        CraftChunk c = chunks.get(chunkKey(x, z));
        if (c == null) return true;
        if (c.isForceLoaded()) return false;
        for (CraftPlayer p : playersList()) if (p.getLocation().getBlockX() >> 4 == x && p.getLocation().getBlockZ() >> 4 == z) return false;
        server.getPluginManager().callEvent(new ChunkUnloadEvent(c, save));
        chunks.remove(chunkKey(x, z));
        return true;
    }

    @Override public boolean unloadChunk(Chunk chunk) { return unloadChunk(chunk.getX(), chunk.getZ()); }

    /* ------------------------------------------------------------- blocks */
    @Override public Block getBlockAt(int x, int y, int z) { return new CraftBlock(this, x, y, z); }
    @Override public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    public Material typeAt(int x, int y, int z) { Material m = blocks.get(new BlockKey(x, y, z)); return m == null ? Material.AIR : m; }

    /** Sets the block type; tile data is kept while the type stays the same. */
    public void setTypeAt(int x, int y, int z, Material type) {
        BlockKey k = new BlockKey(x, y, z);
        Material old = typeAt(x, y, z);
        if (type == null || type.isAir()) blocks.remove(k); else blocks.put(k, type);
        if (old != type) tiles.remove(k);
    }

    public TileData tileAt(int x, int y, int z, boolean create) {
        BlockKey k = new BlockKey(x, y, z);
        TileData t = tiles.get(k);
        if (t == null && create && TileData.isTile(typeAt(x, y, z))) {
            t = new TileData(typeAt(x, y, z));
            tiles.put(k, t);
        }
        return t;
    }

    public int powerAt(int x, int y, int z) { return power.getOrDefault(new BlockKey(x, y, z), 0); }
    public void setPowerAt(int x, int y, int z, int current) {
        if (current <= 0) power.remove(new BlockKey(x, y, z)); else power.put(new BlockKey(x, y, z), current);
    }

    /** Every block that is not air, as [x, y, z] with its type, in the order set. */
    public List<Block> nonAirBlocks() {
        List<Block> out = new ArrayList<>();
        for (BlockKey k : blocks.keySet()) out.add(getBlockAt(k.x, k.y, k.z));
        return out;
    }

    /** Tile blocks (containers, furnaces, signs...) in the given chunk. */
    public List<Block> tileBlocksIn(int chunkX, int chunkZ) {
        List<Block> out = new ArrayList<>();
        for (BlockKey k : blocks.keySet()) {
            if (k.x >> 4 == chunkX && k.z >> 4 == chunkZ && TileData.isTile(blocks.get(k))) out.add(getBlockAt(k.x, k.y, k.z));
        }
        return out;
    }

    /* ------------------------------------------------------------- entities */
    public CraftEntity entityById(UUID id) { return entities.get(id); }

    /** Every stored entity, including those in unloaded chunks. */
    public List<CraftEntity> allEntities() { return new ArrayList<>(entities.values()); }

    public void addEntity(CraftEntity e) { entities.put(e.getUniqueId(), e); }
    public void forgetEntity(CraftEntity e) { entities.remove(e.getUniqueId()); }

    @Override public List<Entity> getEntities() {
        List<Entity> out = new ArrayList<>();
        for (CraftEntity e : entities.values()) if (e.isValid()) out.add(e);
        return out;
    }

    @Override public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> out = new ArrayList<>();
        for (Entity e : getEntities()) if (e instanceof LivingEntity) out.add((LivingEntity) e);
        return out;
    }

    @Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        List<T> out = new ArrayList<>();
        for (Entity e : getEntities()) if (cls.isInstance(e)) out.add(cls.cast(e));
        return out;
    }

    @Override public List<Player> getPlayers() { return new ArrayList<>(playersList()); }

    private List<CraftPlayer> playersList() {
        List<CraftPlayer> out = new ArrayList<>();
        for (CraftEntity e : entities.values()) if (e instanceof CraftPlayer && e.isValid()) out.add((CraftPlayer) e);
        return out;
    }

    @Override public Collection<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : getEntities()) {
            Location l = e.getLocation();
            // Tests only the entity's position against the box. The real method takes entities
            // whose bounding boxes intersect the box, so a large entity whose position lies just
            // outside can be found there.
            if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) out.add(e);
        }
        return out;
    }

    @Override public Entity spawnEntity(Location location, EntityType type) { return spawn(location, type, null, CreatureSpawnEvent.SpawnReason.CUSTOM); }

    @Override public <T extends Entity> T spawn(Location location, Class<T> cls) {
        for (EntityType t : EntityType.values()) {
            if (t.getEntityClass() == cls && t != EntityType.ITEM && t != EntityType.PLAYER) return cls.cast(spawnEntity(location, t));
        }
        throw new IllegalArgumentException("Cannot spawn an entity for " + cls.getName());
    }

    @Override public Item dropItem(Location location, ItemStack item) { return (Item) spawn(location, EntityType.ITEM, item, CreatureSpawnEvent.SpawnReason.CUSTOM); }
    /**
     * Drops at the exact location; the real dropItemNaturally adds a small random offset.
     */
    @Override public Item dropItemNaturally(Location location, ItemStack item) { return dropItem(location, item); }

    /** Spawns an entity and fires its spawn event (creature, item, projectile or plain); a cancelled spawn leaves it invalid. */
    public Entity spawn(Location location, EntityType type, ItemStack stack, CreatureSpawnEvent.SpawnReason reason) {
        if (type == EntityType.PLAYER || type == EntityType.UNKNOWN) throw new IllegalArgumentException("Cannot spawn " + type);
        Location at = location.clone();
        at.setWorld(this);
        getChunkAt(at);
        CraftEntity e = CraftEntities.create(this, type, at);
        // A null stack drops stone here, where CraftBukkit's dropItem rejects a null item.
        if (e instanceof CraftItem) ((CraftItem) e).setItemStack(stack == null ? new ItemStack(Material.STONE) : stack.clone());
        addEntity(e);
        EntitySpawnEvent event;
        if (e instanceof Item) event = new ItemSpawnEvent((Item) e);
        else if (e instanceof LivingEntity) event = new CreatureSpawnEvent((LivingEntity) e, reason);
        else if (e instanceof Projectile) event = new ProjectileLaunchEvent(e);
        else event = new EntitySpawnEvent(e);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) e.discard();
        return e;
    }

    @Override public void spawnParticle(Particle particle, Location location, int count) {}
    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {}
    @Override public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {}
    @Override public void spawnParticle(Particle particle, double x, double y, double z, int count) {}
    @Override public void playSound(Location location, Sound sound, float volume, float pitch) {}
    @Override public void playSound(Location location, String sound, float volume, float pitch) {}
    /**
     * Particles and sounds are ignored, and no explosion happens: this always returns false,
     * whereas the real one damages blocks and entities and returns whether the explosion took
     * place.
     */
    @Override public boolean createExplosion(Location location, float power) { return false; }

    /** One tick: entities age; items past their lifetime fire ItemDespawnEvent and go unless it is cancelled (then they start over). */
    public void tick() {
        // Advances on every tick even when the doDaylightCycle game rule is false; on the real
        // server the time that getFullTime reports stops in that case.
        fullTime++;
        for (CraftEntity e : new ArrayList<>(entities.values())) {
            if (!e.isValid()) continue;
            e.setTicksLived(e.getTicksLived() + 1);
            if (e instanceof CraftItem && e.getTicksLived() >= ITEM_DESPAWN_TICKS) {
                ItemDespawnEvent event = new ItemDespawnEvent((Item) e, e.getLocation());
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) e.setTicksLived(1); else e.remove();
            }
        }
    }

    /* ------------------------------------------------------------- metadata / data */
    @Override public void setMetadata(String key, MetadataValue value) { metadata.set(key, value); }
    @Override public List<MetadataValue> getMetadata(String key) { return metadata.get(key); }
    @Override public boolean hasMetadata(String key) { return metadata.has(key); }
    @Override public void removeMetadata(String key, Plugin owningPlugin) { metadata.remove(key, owningPlugin); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return container; }

    public Set<Long> loadedChunkKeys() { return new HashSet<>(chunks.keySet()); }

    @Override public String toString() { return "CraftWorld{name=" + name + "}"; }
}
