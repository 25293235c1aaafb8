/*
 * Reads two alert settings from config and requires the StaffPlusPlus plugin to be loaded. It then
 * finds a staff-manager object and its isStaffMember(Player) method through reflection, so
 * StaffPlusPlus is not needed at compile time. isStaffMember uses the cached object and method and
 * answers false whenever either is missing or the call fails. onDisable clears both, so lookups
 * made after disable also answer false.
 */
package dev.belrirex.performancex.integrations;

import dev.belrirex.performancex.PerformanceXPlugin;
import dev.belrirex.performancex.core.integration.AbstractIntegration;

import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Looks up the StaffPlusPlus staff manager reflectively so other modules can ask whether a
 * player is a staff member, and exposes the configured alert throttling settings.
 */
public final class StaffPlusPlusIntegration extends AbstractIntegration {

    public static final String ID = "staffplusplus";

    /**
     * Held as Object because its type is only known at runtime. It is null when neither reflective
     * path produced a manager.
     */
    private Object staffManager;
    private Method isStaffMemberMethod;
    /**
     * Both settings are volatile with inline defaults. They keep these values until onEnable
     * overwrites them from config.
     */
    private volatile boolean throttleAlertsOnLag = true;
    private volatile double alertTpsThreshold = 16.0D;

    public StaffPlusPlusIntegration(PerformanceXPlugin plugin) {
        super(plugin);
    }

    @Override
    public String pluginName() {
        return "StaffPlusPlus";
    }

    @Override
    public String id() {
        return ID;
    }

    @Override
    protected void onEnable() throws Exception {
        // Settings are read before the plugin check, so they are stored even when that check
        // throws.
        throttleAlertsOnLag = getConfig().getBoolean("throttle_alerts_on_lag", true);
        alertTpsThreshold = getConfig().getDouble("alert_tps_threshold", 16.0D);

        Plugin raw = plugin.getServer().getPluginManager().getPlugin("StaffPlusPlus");
        if (raw == null) {
            throw new IllegalStateException("StaffPlusPlus plugin instance not found");
        }

        // Obtain the StaffManager from StaffPlusPlus.
        // Looked up reflectively so no compile-time dependency on StaffPlusPlus is needed.
        try {
            // If the method exists but invoke throws, that exception is not caught here and
            // propagates out of onEnable. Only a missing method takes the fallback below.
            Method getStaffManager = raw.getClass().getMethod("getStaffManager");
            staffManager = getStaffManager.invoke(raw);
        } catch (NoSuchMethodException ignored) {
            // Fall back to StaffPlusPlus.getInstance().getStaffManager()
            try {
                // Fallback path through a static getInstance. If getInstance returns null, calling
                // getClass() throws NullPointerException. The catch below turns that into a null
                // manager instead of a failure.
                Class<?> cls = Class.forName("net.shortninja.staffplus.core.StaffPlusPlus");
                Object instance = cls.getMethod("getInstance").invoke(null);
                staffManager = instance.getClass().getMethod("getStaffManager").invoke(instance);
            } catch (Exception fallbackIgnored) {
                staffManager = null;
            }
        }

        if (staffManager != null) {
            try {
                // The lookup needs an exact parameter type of Player. A method declared with
                // another parameter type is not found, which leaves staff checks answering false.
                isStaffMemberMethod = staffManager.getClass().getMethod("isStaffMember", Player.class);
            } catch (NoSuchMethodException ignored) {
                isStaffMemberMethod = null;
            }
        }
    }

    @Override
    protected void onDisable() throws Exception {
        // Clearing both references makes isStaffMember return false after disable.
        staffManager = null;
        isStaffMemberMethod = null;
    }

    public boolean isStaffMember(Player player) {
        if (player == null || staffManager == null || isStaffMemberMethod == null) {
            return false; // default to false if staff system unavailable
        }
        try {
            Object result = isStaffMemberMethod.invoke(staffManager, player);
            // Any result that is not a Boolean counts as false. For example, a null return gives
            // false rather than an unboxing error.
            return result instanceof Boolean && ((Boolean) result).booleanValue();
        } catch (Throwable ignored) {
            // Reflection errors and any exception thrown inside the staff manager both yield
            // false, so callers never see a throw.
            return false;
        }
    }

    public boolean throttleAlertsOnLag() {
        return throttleAlertsOnLag;
    }

    public double alertTpsThreshold() {
        return alertTpsThreshold;
    }
}
