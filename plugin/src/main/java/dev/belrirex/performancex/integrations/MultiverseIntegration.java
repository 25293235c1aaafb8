/*
 * Loads a per-world entity multiplier table from config and, when Multiverse-Core is present,
 * reflectively resolves its world manager plus methods for world groups, world type and world
 * registration. A missing plugin, class or method does not fail enabling: the affected handles
 * stay null and the queries return an empty set, null or a plain Bukkit world lookup instead. Each
 * query re-invokes getMVWorldManager rather than caching the manager, and onDisable clears the
 * handles but keeps the multiplier table.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public final class MultiverseIntegration extends AbstractIntegration {
    
    public static final String ID = "multiverse";
    
    /**
     * Null when Multiverse-Core is not loaded or after onDisable; each handle below can likewise
     * stay null on its own, and every query checks the ones it needs.
     */
    private Object mvCore;
    
    private Method getMvWorldManager;
    private Method getGroupsForWorld;
    private Method getGroupName;
    private Method getMvWorld;
    private Method getWorldType;
    private Method isMvWorldLoaded;
    
    /**
     * Keys are lower-cased world names; the table is built before the Multiverse check, so
     * multipliers apply even without Multiverse-Core.
     */
    private Map<String, Double> perWorldEntityMultiplier = Collections.emptyMap();
    
    public MultiverseIntegration(final PerformanceXPlugin plugin) {
        super(plugin);
    }
    
    @Override
    public String pluginName() {
        return "Multiverse-Core";
    }
    
    @Override
    public String id() {
        return ID;
    }
    
    @Override
    protected void onEnable() throws Exception {
        final ConfigurationSection mulSection = getConfig().getConfigurationSection("per_world_entity_multiplier");
        if (mulSection != null) {
            final Map<String, Double> map = new HashMap<>();
            for (final String key : mulSection.getKeys(false)) {
                // A non-numeric value reads as 1.0; keys differing only in case collapse to one
                // entry, the last one put winning.
                map.put(key.toLowerCase(), mulSection.getDouble(key, 1.0));
            }
            perWorldEntityMultiplier = map;
        }
        
        // A missing Multiverse-Core is not an error: onEnable returns normally with every handle
        // still null.
        final Plugin mv = plugin.getServer().getPluginManager().getPlugin("Multiverse-Core");
        if (mv == null) {
            return;
        }
        mvCore = mv;
        
        try {
            getMvWorldManager = mv.getClass().getMethod("getMVWorldManager");
        } catch (final NoSuchMethodException ignored) {
            getMvWorldManager = null;
        }
        // Without the world manager no other handle can be looked up, so enabling stops here.
        if (getMvWorldManager == null) {
            return;
        }
        
        try {
            final Object wm = getMvWorldManager.invoke(mvCore);
            if (wm == null) {
                return;
            }
            
            try {
                getGroupsForWorld = wm.getClass().getMethod("getGroupsForWorld", String.class);
            } catch (final NoSuchMethodException ignored) {
            }
            
            // The group type is tried under two class names and the first one found supplies
            // getName.
            Class<?> grpCls = null;
            try {
                grpCls = Class.forName("com.onarandombox.MultiverseCore.api.MVWorldGroup");
            } catch (final ClassNotFoundException ignored) {
            }
            if (grpCls == null) {
                try {
                    grpCls = Class.forName("com.onarandombox.MultiverseCore.WorldGroup");
                } catch (final ClassNotFoundException ignored) {
                }
            }
            if (grpCls != null) {
                try {
                    getGroupName = grpCls.getMethod("getName");
                } catch (final NoSuchMethodException ignored) {
                }
            }
            
            try {
                getMvWorld = wm.getClass().getMethod("getMVWorld", String.class);
            } catch (final NoSuchMethodException ignored) {
            }
            
            try {
                isMvWorldLoaded = wm.getClass().getMethod("isMVWorld", String.class);
            } catch (final NoSuchMethodException ignored) {
            }
            
            Class<?> mvWorldCls = null;
            try {
                mvWorldCls = Class.forName("com.onarandombox.MultiverseCore.api.MultiverseWorld");
            } catch (final ClassNotFoundException ignored) {
            }
            if (mvWorldCls != null) {
                try {
                    getWorldType = mvWorldCls.getMethod("getWorldType");
                } catch (final NoSuchMethodException ignored) {
                }
            }
        } catch (final Throwable ignored) {
        }
    }
    
    @Override
    protected void onDisable() throws Exception {
        this.mvCore = null;
        this.getMvWorldManager = null;
        this.getGroupsForWorld = null;
        this.getGroupName = null;
        this.getMvWorld = null;
        this.getWorldType = null;
        this.isMvWorldLoaded = null;
    }
    
    /**
     * Returns the lower-cased names of the world's Multiverse groups in iteration order without
     * duplicates, e.g. groups "Survival" and "survival" give one entry; a missing handle or failed
     * call gives an empty set.
     */
    public Set<String> groupsForWorld(final World world) {
        if (world == null || mvCore == null || getMvWorldManager == null || getGroupsForWorld == null || getGroupName == null) {
            return Collections.emptySet();
        }
        try {
            final Object wm = getMvWorldManager.invoke(mvCore);
            final Object groups = getGroupsForWorld.invoke(wm, world.getName());
            if (!(groups instanceof Iterable)) return Collections.emptySet();
            
            final Set<String> out = new LinkedHashSet<>();
            for (final Object g : (Iterable<?>) groups) {
                try {
                    final Object name = getGroupName.invoke(g);
                    // A group whose name is not a String, or whose getName throws, is skipped
                    // without dropping the others.
                    if (name instanceof String) out.add(((String) name).toLowerCase());
                } catch (final Throwable ignored) {
                }
            }
            return out;
        } catch (final Throwable t) {
            return Collections.emptySet();
        }
    }
    
    /**
     * Returns the world type's toString, or null when a handle is missing, Multiverse does not
     * know the world, or a call fails.
     */
    public String getWorldType(String worldName) {
        if (worldName == null || mvCore == null || getMvWorldManager == null || getMvWorld == null || getWorldType == null) {
            return null;
        }
        try {
            final Object wm = getMvWorldManager.invoke(mvCore);
            final Object mvWorld = getMvWorld.invoke(wm, worldName);
            if (mvWorld == null) return null;
            final Object type = getWorldType.invoke(mvWorld);
            return type != null ? type.toString() : null;
        } catch (final Throwable t) {
            return null;
        }
    }
    
    public boolean isWorldLoaded(final String worldName) {
        if (worldName == null) return false;
        // Multiverse's answer is used only if it is a Boolean, so a false from it is returned as
        // is; a failure or other result falls through to Bukkit.
        if (mvCore != null && getMvWorldManager != null && isMvWorldLoaded != null) {
            try {
                final Object wm = getMvWorldManager.invoke(mvCore);
                final Object result = isMvWorldLoaded.invoke(wm, worldName);
                if (result instanceof Boolean) return (Boolean) result;
            } catch (final Throwable ignored) {
            }
        }
        return plugin.getServer().getWorld(worldName) != null;
    }
    
    /**
     * Worlds not in the table get 1.0; e.g. config key "World_Nether: 0.5" matches a world named
     * "world_nether" and returns 0.5.
     */
    public double getEntityMultiplier(final World world) {
        if (world == null || perWorldEntityMultiplier.isEmpty()) return 1.0;
        final Double mul = perWorldEntityMultiplier.get(world.getName().toLowerCase());
        return mul != null ? mul : 1.0;
    }
}
