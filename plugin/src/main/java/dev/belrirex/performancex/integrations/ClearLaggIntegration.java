/*
 * Looks up the ClearLagg main class by reflection and fetches its singleton. Depending on two
 * config flags, it then either turns off ClearLagg's entity removal or logs a warning that both
 * plugins clear entities. All of this runs once in onEnable, onDisable drops the cached
 * references, and the getters expose the flags read at enable time.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

public final class ClearLaggIntegration extends AbstractIntegration {

    public static final String ID = "clearlagg";

    private Object clearLaggInstance;
    private Method setRemoveEntitiesMethod;
    /**
     * Volatile so that callers on other threads see the flag values written during onEnable.
     */
    private volatile boolean disableClearLaggEntityRemove;
    private volatile boolean logConflictWarning;

    public ClearLaggIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    public String pluginName() {
        return "ClearLagg";
    }

    @Override
    protected void onEnable() throws Exception {
        disableClearLaggEntityRemove = getConfig().getBoolean("disable_clearlagg_entity_remove", false);
        logConflictWarning = getConfig().getBoolean("log_conflict_warning", true);

        Class<?> clearLaggClass = null;
        String[] classNames = {
            "com.github.games647.clearlag.ClearLag",
            "me.minebuilders.clearlag.ClearLag"
        };

        // Class names are tried in order and the first one that loads wins; a missing class just
        // moves on to the next name.
        for (String className : classNames) {
            try {
                clearLaggClass = Class.forName(className);
                break;
            } catch (ClassNotFoundException ignored) {
            }
        }

        if (clearLaggClass == null) {
            throw new ClassNotFoundException("ClearLagg not found under any known class name");
        }

        try {
            Method getInstance = clearLaggClass.getMethod("getInstance");
            // getInstance is called statically with a null receiver; any failure leaves
            // clearLaggInstance null, which skips both branches below without failing enable.
            clearLaggInstance = getInstance.invoke(null);
        } catch (Throwable t) {
            plugin.getLogger().fine("[clearlagg] Could not obtain ClearLagg instance: " + t.getMessage());
        }

        // With the flag set, removal is switched off through setRemoveEntities(false); if that
        // method is missing, only a fine log is written and no warning follows, since the else
        // branch is not reached.
        if (clearLaggInstance != null && disableClearLaggEntityRemove) {
            try {
                setRemoveEntitiesMethod = clearLaggInstance.getClass().getMethod("setRemoveEntities", boolean.class);
                setRemoveEntitiesMethod.invoke(clearLaggInstance, false);
                if (logConflictWarning) {
                    plugin.getLogger().info("[clearlagg] Disabled ClearLagg entity removal to avoid conflicts with PerformanceX.");
                }
            } catch (Throwable t) {
                plugin.getLogger().fine("[clearlagg] setRemoveEntities() unavailable: " + t.getMessage());
            }
        } else if (logConflictWarning && clearLaggInstance != null) {
            plugin.getLogger().warning(
                "[clearlagg] ClearLagg and PerformanceX are both active. Consider setting disable_clearlagg_entity_remove: true to avoid simultaneous entity clears."
            );
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Only cached references are cleared; nothing is called back on ClearLagg, so its removal
        // setting stays as onEnable left it.
        clearLaggInstance = null;
        setRemoveEntitiesMethod = null;
    }

    public boolean isActive() {
        return isEnabled();
    }

    public boolean isDisableClearLaggEntityRemove() {
        return disableClearLaggEntityRemove;
    }

    public boolean isLogConflictWarning() {
        return logConflictWarning;
    }

}
