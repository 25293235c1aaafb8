/*
 * Binds to BedWars1058 by reflection, with no compile-time dependency. onEnable reads three
 * settings and resolves the plugin's static getInstance, its getAPI object, and that object's
 * isGameWorld(World) method. It then caches the API object and the Method. isGameWorld invokes the
 * cached pair, and onDisable clears both so later calls answer false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.World;

/**
 * Soft-depend on BedWars1058. Reflectively exposes whether a world is a
 * BedWars1058 game arena, plus the configured mob-clear / item-clear skips
 * and the arena entity cap.
 */
public final class BedWars1058Integration extends AbstractIntegration {

    public static final String ID = "bedwars1058";

    private Object bedWarsApi;

    private Method isGameWorldMethod;

    private volatile boolean skipInMobClear = true;
    private volatile boolean skipInItemClear = true;
    /**
     * Read from arena_entity_cap; it is -1 when the key is absent and is returned unchanged by
     * getArenaEntityCap.
     */
    private volatile int arenaEntityCap = -1;

    public BedWars1058Integration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String pluginName() { return "BedWars1058"; }
    @Override public String id() { return ID; }

    @Override
    protected void onEnable() throws Exception {
        skipInMobClear = getConfig().getBoolean("skip_in_mob_clear", true);
        skipInItemClear = getConfig().getBoolean("skip_in_item_clear", true);
        arenaEntityCap = getConfig().getInt("arena_entity_cap", -1);

        // Any failure here, such as a missing class or method, propagates out of onEnable. The two
        // cached fields then stay as they were before the call.
        Class<?> pluginCls = Class.forName("com.andrei1058.bedwars.BedWars");
        Object pluginInstance = pluginCls.getMethod("getInstance").invoke(null);
        bedWarsApi = pluginCls.getMethod("getAPI").invoke(pluginInstance);
        // Looked up on the runtime class of the returned API object. The method must be public
        // there and take exactly one World parameter.
        isGameWorldMethod = bedWarsApi.getClass().getMethod("isGameWorld", World.class);
    }

    @Override
    protected void onDisable() throws Exception {
        bedWarsApi = null;
        isGameWorldMethod = null;
    }

    /** True if {@code world} is currently a BedWars1058 game arena. */
    public boolean isGameWorld(World world) {
        // Guards both a null argument and the state before enable or after disable, when the
        // cached fields are null.
        if (world == null || bedWarsApi == null || isGameWorldMethod == null) return false;
        try {
            Object result = isGameWorldMethod.invoke(bedWarsApi, world);
            // A null or non-Boolean result counts as false. Any exception from the call, including
            // one thrown inside BedWars1058, also yields false through the catch.
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            return false;
        }
    }

    public boolean isSkipInMobClear() { return skipInMobClear; }
    public boolean isSkipInItemClear() { return skipInItemClear; }
    public int getArenaEntityCap() { return arenaEntityCap; }
}
