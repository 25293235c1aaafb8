/*
 * Reflectively resolves MobArena's plugin object, arena manager and arena methods when enabled,
 * then uses those cached Method handles to tell whether a world or chunk belongs to a running
 * arena. Until onEnable succeeds, and again after onDisable clears the handles, isArenaWorld and
 * isArenaChunk return false. Three config values read at enable time are only stored and exposed
 * through getters.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.World;

public final class MobArenaIntegration extends AbstractIntegration {
    
    public static final String ID = "mobarena";
    
    /**
     * Reflective handles set by onEnable and reset to null by onDisable; queries treat a null
     * pluginInstance or getArenaMaster as "no arena".
     */
    private Class<?> mobArenaClass;
    private Object pluginInstance;
    private Method getArenaMaster;
    private Method getArenas;
    private Method isRunning;
    private Method getWorld;
    private Method getRegion;
    private Method regionContainsChunk;
    
    /**
     * Config flags read at enable time; nothing in this class acts on them beyond returning them.
     */
    private boolean skipInMobClear;
    private boolean skipInEntityLimiter;
    private int arenaEntityCap;
    
    public MobArenaIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    public String pluginName() {
        return "MobArena";
    }
    
    @Override
    protected void onEnable() throws Exception {
        this.skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        this.skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        // Defaults to -1 when arena_entity_cap is absent; no range check is made.
        this.arenaEntityCap = getConfig().getInt("arena_entity_cap", -1);
        
        // Any missing class or method from here on throws out of onEnable, leaving earlier handles
        // set and later ones null.
        mobArenaClass = Class.forName("com.garbagemule.MobArena.MobArena");
        pluginInstance = Bukkit.getPluginManager().getPlugin("MobArena");
        if (pluginInstance == null) {
            throw new IllegalStateException("MobArena plugin instance is null");
        }
        
        getArenaMaster = mobArenaClass.getMethod("getArenaMaster");
        
        Class<?> arenaMasterCls = Class.forName("com.garbagemule.MobArena.framework.ArenaMaster");
        getArenas = arenaMasterCls.getMethod("getArenas");
        
        Class<?> arenaCls = Class.forName("com.garbagemule.MobArena.framework.Arena");
        isRunning = arenaCls.getMethod("isRunning");
        getWorld = arenaCls.getMethod("getWorld");
        
        // Region support is optional: if getRegion, the ArenaRegion class or its contains(Chunk)
        // overload is not found, both handles are nulled so isArenaChunk falls back to matching by
        // world.
        try {
            getRegion = arenaCls.getMethod("getRegion");
            Class<?> regionCls = Class.forName("com.garbagemule.MobArena.region.ArenaRegion");
            
            regionContainsChunk = regionCls.getMethod("contains", Chunk.class);
        } catch (Throwable ignored) {
            getRegion = null;
            regionContainsChunk = null;
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
        this.mobArenaClass = null;
        this.pluginInstance = null;
        this.getArenaMaster = null;
        this.getArenas = null;
        this.isRunning = null;
        this.getWorld = null;
        this.getRegion = null;
        this.regionContainsChunk = null;
    }
    
    /**
     * Returns every arena from getArenas, running or not; callers filter with isRunning. Null
     * means the manager was null or a reflective call failed.
     */
    private Collection<Object> getRunningArenas() {
        try {
            final Object arenaMaster = getArenaMaster.invoke(pluginInstance);
            if (arenaMaster == null) return null;
            @SuppressWarnings("unchecked")
            final Collection<Object> arenas = (Collection<Object>) getArenas.invoke(arenaMaster);
            return arenas;
        } catch (final Throwable ignored) {
            return null;
        }
    }
    
    public boolean isArenaWorld(final World world) {
        if (world == null || pluginInstance == null || getArenaMaster == null) {
            return false;
        }
        
        final Collection<Object> arenas = getRunningArenas();
        if (arenas == null) return false;
        
        for (final Object arena : arenas) {
            try {
                // Boolean.TRUE.equals treats a null or non-Boolean result as not running; an
                // exception from one arena is swallowed and the loop goes on to the next.
                if (!Boolean.TRUE.equals(isRunning.invoke(arena))) continue;
                
                final World arenaWorld = (World) getWorld.invoke(arena);
                if (world.equals(arenaWorld)) return true;
            } catch (final Throwable ignored) {
            }
        }
        
        return false;
    }
    
    public boolean isArenaChunk(final Chunk chunk) {
        if (chunk == null || pluginInstance == null || getArenaMaster == null) {
            return false;
        }
        
        final Collection<Object> arenas = getRunningArenas();
        if (arenas == null) return false;
        
        for (final Object arena : arenas) {
            try {
                if (!Boolean.TRUE.equals(isRunning.invoke(arena))) continue;
                
                // With region handles present, a chunk counts only if a running arena's region
                // reports that it contains it.
                if (getRegion != null && regionContainsChunk != null) {
                    final Object region = getRegion.invoke(arena);
                    if (region != null && Boolean.TRUE.equals(regionContainsChunk.invoke(region, chunk))) {
                        return true;
                    }
                } else {
                    // Without region handles the test is coarser: any chunk in the same world as a
                    // running arena returns true, however far from the arena.
                    final World arenaWorld = (World) getWorld.invoke(arena);
                    if (chunk.getWorld().equals(arenaWorld)) return true;
                }
            } catch (final Throwable ignored) {
            }
        }
        
        return false;
    }
    
    public boolean isSkipInMobClear() {
        return skipInMobClear;
    }
    
    public boolean isSkipInEntityLimiter() {
        return skipInEntityLimiter;
    }
    
    public int getArenaEntityCap() {
        return arenaEntityCap;
    }
}
