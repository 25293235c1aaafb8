/*
 * Reads two throttling settings and reflectively locates a HuskChat class, an optional static
 * getInstance accessor and a no-argument broadcast-state method. isCrossServerBroadcastActive then
 * reuses these handles on every call and turns any missing handle or failure into false. onDisable
 * clears the handles, so queries return false until onEnable runs again.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.config.ConfigValidator;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

public final class HuskChatIntegration extends AbstractIntegration {

    public static final String ID = "huskchat";

    /**
     * Reflective handles that are filled in by onEnable and cleared by onDisable; the query needs
     * both the class and the broadcast method to be non-null.
     */
    private Class<?> huskChatClass;
    private Method getInstance;
    private Method isBroadcastingMethod;

    private boolean throttleBroadcastProcessing;
    /**
     * Set through the validator, which receives the configured value with a fallback of 200 ms.
     */
    private long broadcastThrottleMs;

    public HuskChatIntegration(PerformanceXPlugin plugin) { super(plugin); }

    @Override public String id() { return ID; }
    @Override public String pluginName() { return "HuskChat"; }

    @Override
    protected void onEnable() throws Exception {
        ConfigValidator v = new ConfigValidator(this.plugin.getLogger(), "huskchat");

        throttleBroadcastProcessing = getConfig().getBoolean("throttle_broadcast_processing", true);
        broadcastThrottleMs = v.positiveLong("broadcast_throttle_ms",
            getConfig().getLong("broadcast_throttle_ms", 200L), 200L);

        // The candidates are tried in order, and the first one that loads is used.
        String[] classNames = {
            "net.william278.huskchat.HuskChat",
            "net.william278.huskchat.BukkitHuskChat",
            "net.william278.huskchat.spigot.HuskChat"
        };
        for (String candidate : classNames) {
            try { huskChatClass = Class.forName(candidate); break; }
            catch (ClassNotFoundException ignored) {}
        }
        // If no candidate class loads, the class of the loaded HuskChat plugin object is used; if
        // that plugin is also absent, enabling fails.
        if (huskChatClass == null) {
            Object handle = plugin.getServer().getPluginManager().getPlugin("HuskChat");
            if (handle == null) {
                throw new ClassNotFoundException("HuskChat not found under any known class name");
            }
            huskChatClass = handle.getClass();
        }

        // getInstance is optional; when it is missing, the broadcast method is later invoked with
        // a null receiver.
        try { getInstance = huskChatClass.getMethod("getInstance"); } catch (NoSuchMethodException ignored) { getInstance = null; }

        Object instance = null;
        try {
            // Any failure, including an exception thrown inside getInstance, leaves instance null,
            // and the lookup below then falls back to the class itself.
            instance = getInstance != null ? getInstance.invoke(null) : null;
        } catch (Throwable ignored) {}

        // Methods are searched on the runtime class of the instance when there is one, because it
        // may expose methods that the declared class lacks.
        Class<?> queryCls = (instance != null) ? instance.getClass() : huskChatClass;
        String[] methodNames = {
            "isBroadcasting", "isCrossServerBroadcastActive", "isDispatching", "isSendingBroadcast"
        };
        // The first matching name wins; if none match, isBroadcastingMethod stays null and every
        // query returns false.
        for (String name : methodNames) {
            try { isBroadcastingMethod = queryCls.getMethod(name); break; }
            catch (NoSuchMethodException ignored) {}
        }

        plugin.getServer().getPluginManager().getPlugin("HuskChat");
    }

    @Override
    protected void onDisable() throws Exception {
        huskChatClass = null;
        getInstance = null;
        isBroadcastingMethod = null;
    }

    public boolean isCrossServerBroadcastActive() {
        if (huskChatClass == null || isBroadcastingMethod == null) return false;
        try {
            // The instance is fetched again on each call instead of being cached, so a replaced
            // singleton is still seen.
            Object instance = getInstance != null ? getInstance.invoke(null) : null;
            Object result = (instance != null)
                ? isBroadcastingMethod.invoke(instance)
                : isBroadcastingMethod.invoke(null);
            // Only a Boolean TRUE counts as active; null, other types and any thrown error all
            // give false.
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) { return false; }
    }

    public boolean isThrottleBroadcastProcessing() { return throttleBroadcastProcessing; }
    public long getBroadcastThrottleMs() { return broadcastThrottleMs; }
}
