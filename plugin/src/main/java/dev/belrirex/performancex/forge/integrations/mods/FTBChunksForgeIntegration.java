package dev.belrirex.performancex.forge.integrations.mods;

import dev.belrirex.performancex.forge.ForgeConfig;
import dev.belrirex.performancex.forge.integrations.AbstractForgeIntegration;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * FTB Chunks integration (Forge).
 */
public final class FTBChunksForgeIntegration extends AbstractForgeIntegration {
    public static final String ID = "ftbchunks";

    private final ForgeConfig config;

    private boolean protectInMobClear = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInItemClear = true;
    /**
     * Milliseconds an entry stays fresh. Zero or a negative value sends every call to FTB Chunks.
     */
    private long claimCacheTtlMs = 5000;

    // Cached reflection handles for chunk claim checking
    private Method getManagerMethod;
    private Method getChunkMethod;
    private Method isClaimedMethod;

    /**
     * Value and timestamp live in separate maps under the same key. Entries leave only
     * through clearCache or disable; stale ones are overwritten on the next lookup.
     */
    private final ConcurrentHashMap<String, Boolean> claimCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> claimCacheTime = new ConcurrentHashMap<>();

    public FTBChunksForgeIntegration(ForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String modId() {
        return "ftbchunks";
    }

    @Override
    public void tryEnable() throws Throwable {
        ForgeConfig ic = integrationConfig();
        protectInMobClear = ic != null
            ? ic.getBoolean("protect_in_mob_clear", true)
            : true;

        protectInEntityLimiter = ic != null
            ? ic.getBoolean("protect_in_entity_limiter", true)
            : true;

        protectInItemClear = ic != null
            ? ic.getBoolean("protect_in_item_clear", true)
            : true;

        // Unlike the protect flags, the TTL falls back to the global key
        // integrations.ftbchunks.claim_cache_ttl_ms.
        claimCacheTtlMs = ic != null
            ? (long)ic.getInt("claim_cache_ttl_ms", 5000)
            : config.getInt("integrations.ftbchunks.claim_cache_ttl_ms", 5000);

        // Detect the mod
        Class.forName("dev.ftb.mods.ftbchunks.FTBChunks");

        // Setup reflection handles for chunk claim checking
        Class<?> apiClass = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
        // getMethod throws if the API lacks a member, failing tryEnable with some handles still
        // unset.
        getManagerMethod = apiClass.getMethod("getManager");

        Class<?> managerClass = Class.forName("dev.ftb.mods.ftbchunks.api.ChunkTeamDataManager");
        getChunkMethod = managerClass.getMethod("getChunk", ChunkPos.class);

        Class<?> chunkDataClass = Class.forName("dev.ftb.mods.ftbchunks.api.ClaimedChunk");
        isClaimedMethod = chunkDataClass.getMethod("isClaimed");
    }

    @Override
    public void disable() {
        super.disable();
        getManagerMethod = null;
        getChunkMethod = null;
        isClaimedMethod = null;
        claimCache.clear();
        claimCacheTime.clear();
    }

    public boolean protectInMobClear() {
        return protectInMobClear;
    }

    public boolean protectInEntityLimiter() {
        return protectInEntityLimiter;
    }

    public boolean protectInItemClear() {
        return protectInItemClear;
    }

    /**
     * Check if a chunk is claimed by FTB Chunks using reflection.
     * Results are cached with a configurable TTL (default 5000ms).
     * 
     * @param level The level containing the chunk
     * @param chunkX Chunk X coordinate
     * @param chunkZ Chunk Z coordinate
     * @return true if the chunk is claimed
     */
    public boolean isChunkClaimed(Level level, int chunkX, int chunkZ) {
        // Until all three handles are resolved, or after disable clears them, every chunk counts
        // as unclaimed.
        if (getManagerMethod == null || getChunkMethod == null || isClaimedMethod == null) {
            return false;
        }

        // The dimension is part of the key, so the same chunk coordinates in two levels stay
        // apart: "minecraft:the_nether:1:-1".
        String cacheKey = level.dimension().location() + ":" + chunkX + ":" + chunkZ;
        long now = System.currentTimeMillis();

        // Check cache with configurable TTL
        Long cachedAt = claimCacheTime.get(cacheKey);
        // An entry is fresh while younger than the TTL. With 5000 ms, an entry written at t=1000
        // is served through t=5999. A fresh timestamp with no value falls through to a live
        // lookup.
        if (cachedAt != null && (now - cachedAt) < claimCacheTtlMs) {
            Boolean cached = claimCache.get(cacheKey);
            if (cached != null) return cached;
        }

        try {
            // Static method, hence the null target. A null manager returns false without caching,
            // so the next call retries.
            Object manager = getManagerMethod.invoke(null);
            if (manager == null) return false;

            Object chunkData = getChunkMethod.invoke(manager, new ChunkPos(chunkX, chunkZ));
            // A chunk with no data is cached as unclaimed.
            if (chunkData == null) {
                claimCache.put(cacheKey, false);
                claimCacheTime.put(cacheKey, now);
                return false;
            }

            // Anything but Boolean.TRUE, null included, counts as unclaimed.
            boolean claimed = Boolean.TRUE.equals(isClaimedMethod.invoke(chunkData));
            claimCache.put(cacheKey, claimed);
            claimCacheTime.put(cacheKey, now);
            return claimed;
        } catch (Throwable ignored) {
            // Reflection failures count as claimed, keeping protection, and are not cached.
            return true;
        }
    }

    /**
     * The next call for each chunk queries FTB Chunks again.
     */
    public void clearCache() {
        claimCache.clear();
        claimCacheTime.clear();
    }
}
