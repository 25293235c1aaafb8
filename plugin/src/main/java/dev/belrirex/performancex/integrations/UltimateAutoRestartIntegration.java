/*
 * Reads restart-deferral settings and reflectively probes the restart plugin's main class so
 * callers can ask whether a restart is close. onEnable resolves up to three optional methods, and
 * each lookup failure leaves its handle null instead of aborting. isRestartImminent prefers a
 * seconds-until-restart count compared with the configured window, and falls back to a yes/no
 * scheduled flag only when the count method is absent. Every reflective failure there yields
 * false. onDisable clears the handles, so the check returns false afterward.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

public final class UltimateAutoRestartIntegration extends AbstractIntegration {

    public static final String ID = "ultimateautorestart";

    /**
     * aarClass doubles as the enabled marker, and isRestartImminent returns false while it is
     * null. Only this field makes onEnable throw when unresolved; the three Method handles are
     * optional.
     */
    private Class<?> aarClass;
    private Method getInstance;
    private Method getSecondsUntilRestart;
    private Method isRestartScheduled;

    private boolean deferTasksBeforeRestart;
    private int preRestartDeferSeconds;

    public UltimateAutoRestartIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "UltimateAutoRestart"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(plugin.getLogger(), ID);
        this.deferTasksBeforeRestart = getConfig().getBoolean("defer_tasks_before_restart", true);
        // The window comes from config, defaults to 30 seconds, and is passed to the validator
        // with 30 as its fallback. The boolean above goes through no validator.
        this.preRestartDeferSeconds = v.positiveInt("pre_restart_defer_seconds",
                getConfig().getInt("pre_restart_defer_seconds", 30), 30);

        // ClassNotFoundException from this line propagates, so a missing class ends enable here.
        aarClass = Class.forName("com.xism4.ultimateautorestart.UltimateAutoRestart");

        try {
            getInstance = aarClass.getMethod("getInstance");
        } catch (NoSuchMethodException ignored) {
            getInstance = null;
        }

        try {
            getSecondsUntilRestart = aarClass.getMethod("getSecondsUntilRestart");
        } catch (NoSuchMethodException ignored) {
            getSecondsUntilRestart = null;
        }
        if (getSecondsUntilRestart == null) {
            // isRestartScheduled is only looked up when the seconds method is missing. If the
            // seconds method exists but returns a non-Number, the boolean fallback is therefore
            // unavailable.
            try {
                isRestartScheduled = aarClass.getMethod("isRestartScheduled");
            } catch (NoSuchMethodException ignored) {
                isRestartScheduled = null;
            }
        }

        plugin.getServer().getPluginManager().getPlugin("UltimateAutoRestart");
    }

    @Override
    protected void onDisable() throws Exception {
        aarClass = null;
        getInstance = null;
        getSecondsUntilRestart = null;
        isRestartScheduled = null;
    }

    public boolean isRestartImminent() {
        if (aarClass == null) return false;
        try {
            // The null receiver means only a static getInstance can succeed. An instance method
            // would throw, and the catch below turns that into false.
            Object instance = getInstance != null ? getInstance.invoke(null) : null;
            if (instance == null) return false;

            if (getSecondsUntilRestart != null) {
                Object result = getSecondsUntilRestart.invoke(instance);
                if (result instanceof Number n) {
                    long seconds = n.longValue();
                    // The window is inclusive, with preRestartDeferSeconds = 30: 12 gives true, 30
                    // gives true, 31 gives false, and a negative count such as -1 gives false.
                    return seconds >= 0 && seconds <= preRestartDeferSeconds;
                }
            }

            // Reached when there is no seconds method or its result is not a Number. A null or
            // non-Boolean result counts as false.
            if (isRestartScheduled == null) return false;
            Object result = isRestartScheduled.invoke(instance);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public boolean isDeferTasksBeforeRestart() {
        return deferTasksBeforeRestart;
    }

    public int getPreRestartDeferSeconds() {
        return preRestartDeferSeconds;
    }
}
