package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

/**
 * ClaimChunk integration for PerformanceX.
 * 
 * <p>Lets PerformanceX check whether a chunk is claimed. It uses reflection to
 * access ClaimChunk's API without adding a compile-time dependency.</p>
 */
public class ClaimChunkIntegration extends AbstractIntegration {
    public static final String ID = "claimchunk";
    
    // Config-backed fields
    private volatile boolean skipInMobClear = true;
    /**
     * Unlike skipInMobClear, the entity limiter is not skipped by default.
     */
    private volatile boolean skipInEntityLimiter = false;
    /**
     * The value is read without validation. The getter documents 0 as "any claim counts".
     */
    private volatile int minClaimAreaBlocks = 0; // 0 = any claim counts
    
    // Reflected ClaimChunk objects
    private volatile Object claimChunkInstance = null;
    private volatile Object chunkHandler = null;
    private volatile Method isClaimedMethod = null;
    
    /**
     * Constructor for ClaimChunk integration.
     */
    public ClaimChunkIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String pluginName() {
        return "ClaimChunk";
    }
    
    @Override
    protected void onEnable() throws Exception {
        // Load configuration
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        // Config is loaded first, so these flags take effect even when ClaimChunk is absent.
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", false);
        minClaimAreaBlocks = getConfig().getInt("min_claim_area_blocks", 0);
        
        // Try to access ClaimChunk via reflection (soft dependency)
        try {
            // A missing class is caught below, so enable succeeds and isClaimedChunk then always
            // returns false.
            Class<?> claimChunkClass = Class.forName("com.cjburkey.claimchunk.ClaimChunk");
            
            // Get plugin instance
            try {
                // The local name shadows the plugin field. This lookup goes through the static
                // Bukkit plugin manager.
                Plugin plugin = Bukkit.getPluginManager().getPlugin("ClaimChunk");
                // isInstance skips a different plugin registered under the same name, leaving
                // every field null.
                if (plugin != null && claimChunkClass.isInstance(plugin)) {
                    claimChunkInstance = plugin;
                    
                    // Get chunk handler via reflection
                    Method getChunkHandlerMethod = claimChunkClass.getMethod("getChunkHandler");
                    // A null handler leaves isClaimedMethod null, which isClaimedChunk treats as
                    // unclaimed.
                    chunkHandler = getChunkHandlerMethod.invoke(claimChunkInstance);
                    
                    // Cache the isClaimed method
                    if (chunkHandler != null) {
                        // The signature must match exactly, with primitive int parameters. Chunk
                        // X/Z coordinates are passed later, not block coordinates.
                        isClaimedMethod = chunkHandler.getClass().getMethod(
                            "isClaimed", World.class, int.class, int.class
                        );
                    }
                }
            } catch (Exception e) {
                // Failed to access via reflection, continue without it
                claimChunkInstance = null;
                // All three are reset together so a handler is never kept without its method.
                chunkHandler = null;
                isClaimedMethod = null;
            }
        } catch (ClassNotFoundException e) {
            // ClaimChunk not present, integration will have no effect
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
        // Drop the reflected objects
        claimChunkInstance = null;
        // After disable, every chunk reads as unclaimed.
        chunkHandler = null;
        isClaimedMethod = null;
    }
    
    /**
     * Checks if a chunk is claimed.
     * 
     * @param chunk The chunk to check
     * @return true if the chunk is claimed, false otherwise
     */
    public boolean isClaimedChunk(Chunk chunk) {
        try {
            // A null chunk fails inside this try and returns false.
            if (chunkHandler == null || isClaimedMethod == null) {
                return false;
            }
            
            // Call isClaimed(World, int, int) via reflection
            Object result = isClaimedMethod.invoke(chunkHandler, 
                chunk.getWorld(), chunk.getX(), chunk.getZ());
            
            // A null or non-Boolean result counts as unclaimed.
            return (result instanceof Boolean) ? (Boolean) result : false;
        } catch (Throwable t) {
            // Any error means we can't determine claim status
            return false;
        }
    }
    
    /**
     * Checks if mob clearing should be skipped for claimed chunks.
     * 
     * @return true if mob clearing should be skipped, false otherwise
     */
    public boolean isSkipInMobClear() {
        try {
            return skipInMobClear;
        } catch (Throwable t) {
            return true; // Safe default: skip clearing
        }
    }
    
    /**
     * Checks if the entity limiter should be skipped for claimed chunks.
     * 
     * @return true if the entity limiter should be skipped, false otherwise
     */
    public boolean isSkipInEntityLimiter() {
        try {
            return skipInEntityLimiter;
        } catch (Throwable t) {
            return false; // Safe default: no special handling
        }
    }
    
    /**
     * Gets the minimum claim area size for special handling.
     * 
     * @return minimum claim area in blocks, 0 means any claim
     */
    public int getMinClaimAreaBlocks() {
        try {
            return minClaimAreaBlocks;
        } catch (Throwable t) {
            return 0; // Safe default: any claim counts
        }
    }
}
