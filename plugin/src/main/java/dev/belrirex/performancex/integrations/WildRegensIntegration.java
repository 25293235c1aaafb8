/*
 * Asks the regeneration plugin whether a world is currently regenerating, and exposes two toggles
 * that callers can use to skip chunk saves and mob clears during a regeneration. onEnable reads
 * the toggles, then resolves the singleton accessor, the manager accessor and the per-world query
 * by reflection. isRegenerating chains those three calls on each use.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.World;

public final class WildRegensIntegration extends AbstractIntegration {

    public static final String ID = "wildregens";

    private Class<?> wildRegensClass;
    private Method getInstance;
    private Method getRegenManager;
    private Method isRegenerating;

    private boolean skipChunkSavesDuringRegen;
    private boolean skipMobClearDuringRegen;

    public WildRegensIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "WildRegens"; }

    @Override
    protected void onEnable() throws Exception {
        skipChunkSavesDuringRegen = getConfig().getBoolean("skip_chunk_saves_during_regen", true);
        skipMobClearDuringRegen = getConfig().getBoolean("skip_mob_clear_during_regen", true);

        // A failed class or method lookup propagates out of onEnable. Because the toggles were
        // read first, they keep their configured values even then.
        wildRegensClass = Class.forName("com.bgsoftware.wildregens.WildRegens");
        getInstance = wildRegensClass.getMethod("getInstance");
        getRegenManager = wildRegensClass.getMethod("getRegenManager");

        Class<?> regenManagerCls = Class.forName("com.bgsoftware.wildregens.managers.RegenManager");
        isRegenerating = regenManagerCls.getMethod("isRegenerating", World.class);
    }

    @Override
    protected void onDisable() throws Exception {
        wildRegensClass = null;
        getInstance = null;
        getRegenManager = null;
        isRegenerating = null;
    }

    public boolean isRegenerating(World world) {
        if (world == null || getInstance == null || getRegenManager == null || isRegenerating == null) return false;
        try {
            // The instance and manager are fetched again on each call. A null at either step, a
            // non-Boolean result, or any exception all yield false.
            Object instance = getInstance.invoke(null);
            if (instance == null) return false;
            Object regenManager = getRegenManager.invoke(instance);
            if (regenManager == null) return false;
            Object result = isRegenerating.invoke(regenManager, world);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isSkipChunkSavesDuringRegen() { return skipChunkSavesDuringRegen; }
    public boolean isSkipMobClearDuringRegen() { return skipMobClearDuringRegen; }
}
