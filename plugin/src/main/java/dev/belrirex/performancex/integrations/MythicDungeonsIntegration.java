package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.Location;

/**
 * Integration bridge for MythicDungeons.
 * Detects whether locations are inside dungeon instances and provides per-system skip flags.
 *
 * Uses reflection to access MythicDungeons internals when available.
 * Stores reflected API references in fields and provides methods to query:
 *  - Whether a location is inside a dungeon instance
 *  - Whether dungeon areas should be skipped during mob clearing
 *  - Whether dungeon instances should be skipped during entity limiting
 *  - Whether dungeon mobs should be protected
 */
public final class MythicDungeonsIntegration extends AbstractIntegration {

    public static final String ID = "mythicdungeons";

    /**
     * reflectApi sets these three references and disable clears them. isInDungeon needs all three
     * to be non-null.
     */
    private Object pluginInstance;
    private Method getDungeonManager;
    private Method isInDungeonMethod;

    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInEntityLimiter = true;
    private volatile boolean protectDungeonMobs = true;

    public MythicDungeonsIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "MythicDungeons"; }
    @Override public String id()         { return ID; }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before reflection, so they are updated even if reflectApi throws.
        skipInMobClear      = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInEntityLimiter = getConfig().getBoolean("skip_in_entity_limiter", true);
        protectDungeonMobs  = getConfig().getBoolean("protect_dungeon_mobs", true);

        reflectApi();
    }

    @Override
    protected void onDisable() throws Exception {
        pluginInstance = null;
        getDungeonManager = null;
        isInDungeonMethod = null;
    }

    /**
     * Reflectively locates the MythicDungeons plugin instance, its dungeon manager,
     * and a method to check if a location is in a dungeon.
     */
    private void reflectApi() throws Exception {
        Class<?> pluginCls = null;
        // Known main-class names are tried in order, and the first one that loads is used.
        for (String cn : new String[]{
                "net.playavalon.mythicdungeons.MythicDungeons",
                "io.lumine.dungeon.MythicDungeonsPlugin"
        }) {
            try { pluginCls = Class.forName(cn); break; } catch (ClassNotFoundException ignored) {}
        }
        if (pluginCls == null) throw new Exception("MythicDungeons class not found (tried both known package paths)");

        // Try getInstance() first, then getPlugin()
        try {
            // Both accessors are invoked with a null target, so they must be static. If
            // getInstance and getPlugin are both missing, the NoSuchMethodException from getPlugin
            // ends enable.
            pluginInstance = pluginCls.getMethod("getInstance").invoke(null);
        } catch (NoSuchMethodException e) {
            pluginInstance = pluginCls.getMethod("getPlugin").invoke(null);
        }

        try {
            // A missing getDungeonManager is tolerated. Enable succeeds, but isInDungeon then
            // always returns false.
            this.getDungeonManager = pluginCls.getMethod("getDungeonManager");
        } catch (NoSuchMethodException e) {
            this.getDungeonManager = null;
        }

        // Try to find isInDungeon(Location) on the DungeonManager
        if (this.getDungeonManager != null) {
            // The manager is fetched here only to find the lookup method. A null manager leaves
            // isInDungeonMethod unset.
            Object manager = this.getDungeonManager.invoke(pluginInstance);
            if (manager != null) {
                for (String methodName : new String[]{"isInDungeon", "isInInstance", "isInsideDungeon"}) {
                    try {
                        // The method must take exactly one Location parameter. It is looked up on
                        // the manager's runtime class, and the first matching name is kept.
                        Method m = manager.getClass().getMethod(methodName, Location.class);
                        isInDungeonMethod = m;
                        break;
                    } catch (NoSuchMethodException e) {
                        // continue trying other names
                    }
                }
            }
        }
    }

    /**
     * Checks if the given location is inside a MythicDungeons instance.
     *
     * @param location the location to check
     * @return true if inside a dungeon, false if not or if the plugin isn't available
     */
    public boolean isInDungeon(Location location) {
        if (location == null || pluginInstance == null || getDungeonManager == null || isInDungeonMethod == null) return false;
        try {
            // The manager is fetched again on every call. A null manager means "not in a dungeon".
            Object manager = getDungeonManager.invoke(pluginInstance);
            if (manager == null) return false;
            Object result = isInDungeonMethod.invoke(manager, location);
            // Any non-Boolean result, including null, counts as false, and so does any failure
            // during invocation.
            return result instanceof Boolean && (Boolean) result;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Whether dungeon areas should be skipped during mob clearing. */
    public boolean isSkipInMobClear() { return skipInMobClear; }

    /** Whether dungeon instances should be skipped during entity limiting. */
    public boolean isSkipInEntityLimiter() { return skipInEntityLimiter; }

    /** Whether dungeon mobs should be protected. */
    public boolean isProtectDungeonMobs() { return protectDungeonMobs; }
}
