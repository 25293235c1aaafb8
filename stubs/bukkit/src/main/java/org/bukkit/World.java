// Stand-in for the Bukkit/Paper server API (not the real product), written from the plug-in's callers.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Declares only part of Bukkit's World interface, so code calling a real method left out here,
 * such as getHighestBlockAt, does not compile against this stub.
 */
public interface World extends Metadatable, PersistentDataHolder {
    String getName();
    UUID getUID();
    Environment getEnvironment();
    List<Entity> getEntities();
    List<LivingEntity> getLivingEntities();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
    List<Player> getPlayers();
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    Chunk[] getLoadedChunks();
    Chunk getChunkAt(int x, int z);
    Chunk getChunkAt(Location location);
    Chunk getChunkAt(Block block);
    /** Paper. */
    CompletableFuture<Chunk> getChunkAtAsync(int x, int z);
    boolean isChunkLoaded(int x, int z);
    boolean loadChunk(int x, int z, boolean generate);
    void loadChunk(int x, int z);
    boolean unloadChunk(int x, int z);
    boolean unloadChunk(int x, int z, boolean save);
    boolean unloadChunk(Chunk chunk);
    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Location getSpawnLocation();
    long getTime();
    void setTime(long time);
    long getFullTime();
    boolean hasStorm();
    void setStorm(boolean storm);
    boolean isThundering();
    void setThundering(boolean thundering);
    void setWeatherDuration(int duration);
    void setThunderDuration(int duration);
    boolean isAutoSave();
    void setAutoSave(boolean value);
    File getWorldFolder();
    ChunkGenerator getGenerator();
    <T> boolean setGameRule(GameRule<T> rule, T value);
    <T> T getGameRuleValue(GameRule<T> rule);
    String getGameRuleValue(String rule);
    boolean setGameRuleValue(String rule, String value);
    String[] getGameRules();
    boolean isGameRule(String rule);
    int getMonsterSpawnLimit();
    void setMonsterSpawnLimit(int limit);
    int getAnimalSpawnLimit();
    void setAnimalSpawnLimit(int limit);
    int getViewDistance();
    int getSimulationDistance();
    int getMinHeight();
    int getMaxHeight();
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> cls);
    org.bukkit.entity.Item dropItem(Location location, org.bukkit.inventory.ItemStack item);
    org.bukkit.entity.Item dropItemNaturally(Location location, org.bukkit.inventory.ItemStack item);
    void spawnParticle(Particle particle, Location location, int count);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ);
    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra);
    void spawnParticle(Particle particle, double x, double y, double z, int count);
    void playSound(Location location, Sound sound, float volume, float pitch);
    void playSound(Location location, String sound, float volume, float pitch);
    WorldBorder getWorldBorder();
    boolean createExplosion(Location location, float power);
    void save();

    enum Environment { NORMAL, NETHER, THE_END, CUSTOM }
}
