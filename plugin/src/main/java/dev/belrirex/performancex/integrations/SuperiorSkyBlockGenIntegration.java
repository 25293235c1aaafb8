/*
 * Identifies SuperiorSkyBlock2 generator entities and island worlds, using entity markers and
 * reflective calls into the SuperiorSkyBlock2 API. onEnable reads three config values, requires
 * the static getIslandAt(Location) method, and tries to resolve the grid and its getIslandWorlds
 * method, tolerating their absence. isGeneratorEntity checks entity data for the SuperiorSkyBlock2
 * namespace. isIslandWorld asks the grid for its island worlds and otherwise probes one location
 * with getIslandAt. onDisable clears the reflected methods.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.persistence.PersistentDataContainer;

public final class SuperiorSkyBlockGenIntegration extends AbstractIntegration {

    public static final String ID = "superiorskyblock2-gen";
    /**
     * Namespace matched against persistent data keys, scoreboard tags and metadata keys.
     */
    private static final String SSB_NAMESPACE = "superiorskyblock2";


    private Method getIslandAt;

    /**
     * Optional. It is null when the grid or the method cannot be found, which sends isIslandWorld
     * straight to the getIslandAt probe.
     */
    private Method getIslandWorlds;

    private Method getGrid;

    private volatile boolean protectGeneratorEntities = true;

    private volatile boolean skipGeneratorEntitiesFromLimiter = true;

    private volatile int minGeneratorStackSize = 1;

    public SuperiorSkyBlockGenIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "SuperiorSkyBlock2"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        this.protectGeneratorEntities = getConfig().getBoolean("protect_generator_entities", true);
        this.skipGeneratorEntitiesFromLimiter = getConfig().getBoolean("skip_generator_entities_from_limiter", true);
        // Read as given, with no range check applied here.
        this.minGeneratorStackSize = getConfig().getInt("min_generator_stack_size", 1);
        Class<?> apiCls = Class.forName("com.bgsoftware.superiorskyblock.api.SuperiorSkyblockAPI");
        // Unlike the grid lookups, a missing API class or getIslandAt method throws and fails the
        // enable.
        this.getIslandAt = apiCls.getMethod("getIslandAt", Location.class);


        try {
            Class<?> pluginCls = Class.forName("com.bgsoftware.superiorskyblock.SuperiorSkyBlockPlugin");
            Method instMethod = pluginCls.getMethod("getInstance");
            Object pluginInst = instMethod.invoke(null);
            if (pluginInst != null) {
                // getGrid is looked up on the runtime class of the plugin instance, and
                // getIslandWorlds on the runtime class of the grid object.
                this.getGrid = pluginInst.getClass().getMethod("getGrid");
                Object grid = this.getGrid.invoke(pluginInst);
                if (grid != null) {
                    try {
                        this.getIslandWorlds = grid.getClass().getMethod("getIslandWorlds");
                    } catch (NoSuchMethodException ignored) {

                    }
                }
            }
        } catch (Throwable ignored) {
            // Any failure in this chain drops both optional handles, so isIslandWorld never uses a
            // half-resolved pair.
            this.getGrid = null;
            this.getIslandWorlds = null;
        }
        debug("getIslandAt resolved; islandWorlds method: " + (this.getIslandWorlds != null ? "yes" : "no"));
    }

    @Override
    protected void onDisable() throws Exception {
        this.getIslandAt = null;
        this.getIslandWorlds = null;
        this.getGrid = null;
    }

    public boolean isGeneratorEntity(Entity entity) {
        if (entity == null) return false;

        try {
            // Each of the three checks sits in its own try, so a failure in one still lets the
            // next run. The first match returns true.
            PersistentDataContainer pdc = entity.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                if (SSB_NAMESPACE.equals(key.getNamespace())) return true;
            }
        } catch (Throwable ignored) { }

        try {
            Set<String> tags = entity.getScoreboardTags();
            if (tags != null) {
                for (String tag : tags) {
                    // Tags are lower-cased and searched for the namespace as a substring, so any
                    // tag containing "superiorskyblock2" matches. PDC keys, by contrast, need an
                    // exact namespace.
                    if (tag != null && tag.toLowerCase().contains(SSB_NAMESPACE)) return true;
                }
            }
        } catch (Throwable ignored) { }

        try {
            if (entity.hasMetadata(SSB_NAMESPACE)) return true;
        } catch (Throwable ignored) { }
        return false;
    }

    public boolean isIslandWorld(World world) {
        if (world == null) return false;

        if (this.getIslandWorlds != null && this.getGrid != null) {
            try {
                Class<?> pluginCls = Class.forName("com.bgsoftware.superiorskyblock.SuperiorSkyBlockPlugin");
                Method instMethod = pluginCls.getMethod("getInstance");
                Object pluginInst = instMethod.invoke(null);
                if (pluginInst != null) {
                    Object grid = this.getGrid.invoke(pluginInst);
                    if (grid != null) {
                        Object worlds = this.getIslandWorlds.invoke(grid);
                        // Returns the collection's answer directly, even when it is false. The
                        // probe below runs only if the grid path throws or yields no collection.
                        if (worlds instanceof Collection<?>) {
                            return ((Collection<?>) worlds).contains(world);
                        }
                    }
                }
            } catch (Throwable ignored) { }
        }

        if (this.getIslandAt != null) {
            try {
                // Fallback probe that asks for an island at block 0, 64, 0 of the world. The
                // answer is true only if an island covers that exact point.
                Location probe = new Location(world, 0, 64, 0);
                Object island = this.getIslandAt.invoke(null, probe);
                return island != null;
            } catch (Throwable ignored) { }
        }
        return false;
    }

    public boolean isProtectGeneratorEntities() { return protectGeneratorEntities; }
    public boolean isSkipGeneratorEntitiesFromLimiter() { return skipGeneratorEntitiesFromLimiter; }
    public int getMinGeneratorStackSize() { return minGeneratorStackSize; }
}
