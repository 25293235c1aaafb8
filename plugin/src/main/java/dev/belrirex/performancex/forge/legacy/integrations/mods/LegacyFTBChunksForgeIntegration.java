package dev.belrirex.performancex.forge.legacy.integrations.mods;

import dev.belrirex.performancex.forge.legacy.LegacyForgeConfig;
import dev.belrirex.performancex.forge.legacy.integrations.AbstractLegacyForgeIntegration;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

/**
 * Legacy Forge FTB Chunks integration.
 *
 * <p>Protects FTB Chunks claimed areas from MobClear and EntityLimiter operations.
 * Uses reflection to query the FTB Chunks claim API.
 */
public final class LegacyFTBChunksForgeIntegration extends AbstractLegacyForgeIntegration {

    public static final String ID = "ftbchunks";

    private final LegacyForgeConfig config;
    private boolean protectInMobClear = true;
    private boolean protectInEntityLimiter = true;
    private boolean protectInItemClear = true;
    /**
     * Read via getInt and widened to long; zero or a negative value means cached entries are never
     * reused.
     */
    private long claimCacheTtlMs = 5000L;
    private Method getManagerMethod;   // FTBChunksAPI.getManager()
    private Method getChunkMethod;     // ChunkTeamDataManager.getChunk(ChunkPos)
    private Method isClaimedMethod;    // ClaimedChunk.isClaimed()

    /**
     * Two maps keyed by the dimension and chunk coordinates, holding the claimed result and the
     * time it was stored. They are written separately, so a time without a value falls through to a
     * fresh lookup.
     */
    private final ConcurrentHashMap<String, Boolean> claimCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> claimCacheTime = new ConcurrentHashMap<>();

    public LegacyFTBChunksForgeIntegration(LegacyForgeConfig config) {
        this.config = config;
    }

    @Override
    public String id() { return ID; }

    @Override
    public String modId() { return "ftbchunks"; }

    @Override
    public void tryEnable() throws Throwable {
        LegacyForgeConfig integrationCfg = integrationConfig();
        protectInMobClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_mob_clear", true) : true;
        protectInEntityLimiter = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_entity_limiter", true) : true;
        protectInItemClear = integrationCfg != null
                ? integrationCfg.getBoolean("protect_in_item_clear", true) : true;
        claimCacheTtlMs = integrationCfg != null
                ? integrationCfg.getInt("claim_cache_ttl_ms", 5000)
                : config.getInt("integrations.ftbchunks.claim_cache_ttl_ms", 5000);

        // Verify FTB Chunks is present
        Class.forName("dev.ftb.mods.ftbchunks.FTBChunks");

        // FTBChunksAPI.getManager() - returns ChunkTeamDataManager
        Class<?> apiClass = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
        // Each lookup throws from tryEnable if the API does not match, leaving the later Method
        // fields unset.
        getManagerMethod = apiClass.getMethod("getManager");

        // ChunkTeamDataManager.getChunk(ChunkPos) - returns ClaimedChunk
        Class<?> managerClass = Class.forName("dev.ftb.mods.ftbchunks.api.ChunkTeamDataManager");
        getChunkMethod = managerClass.getMethod("getChunk", ChunkPos.class);

        // ClaimedChunk.isClaimed() - returns boolean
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

    public boolean protectInMobClear() { return protectInMobClear; }
    public boolean protectInEntityLimiter() { return protectInEntityLimiter; }
    public boolean protectInItemClear() { return protectInItemClear; }

    /**
     * Check if a chunk at the given position is claimed by FTB Chunks.
     */
    public boolean isChunkClaimed(Level level, int chunkX, int chunkZ) {
        // Returns false, not an exception, before enable or after disable.
        if (getManagerMethod == null || getChunkMethod == null || isClaimedMethod == null) {
            return false;
        }

        // The dimension is part of the key, so the same chunk coordinates in two levels stay apart
        String cacheKey = level.dimension().location() + ":" + chunkX + ":" + chunkZ;
        // Simple time-based cache check
        long now = System.currentTimeMillis();
        Long cachedAt = claimCacheTime.get(cacheKey);
        // An entry stored at 1000 ms with a 5000 ms TTL is reused through 5999 and refetched at
        // 6000.
        if (cachedAt != null && now - cachedAt < claimCacheTtlMs) {
            Boolean cached = claimCache.get(cacheKey);
            if (cached != null) return cached;
        }

        try {
            Object manager = getManagerMethod.invoke(null);
            // A missing manager is not cached, so the next call retries.
            if (manager == null) return false;

            Object chunkData = getChunkMethod.invoke(manager, new ChunkPos(chunkX, chunkZ));
            if (chunkData == null) {
                claimCache.put(cacheKey, false);
                claimCacheTime.put(cacheKey, now);
                return false;
            }

            boolean claimed = Boolean.TRUE.equals(isClaimedMethod.invoke(chunkData));
            claimCache.put(cacheKey, claimed);
            claimCacheTime.put(cacheKey, now);
            return claimed;
        } catch (Throwable ignored) {
            // Reflection failures count as claimed, keeping protection, and are not cached.
            return true;
        }
    }

    /** Clear the claim cache. */
    public void clearCache() {
        claimCache.clear();
        claimCacheTime.clear();
    }
}
